package com.dalmevex.stplayer.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalmevex.stplayer.DataModel.ItemSeries;
import com.dalmevex.stplayer.R;

import java.util.ArrayList;

/**
 * Episodes of a series, one name a row, for the episode popup of the VOD screen.
 */
public class SeriesListAdapter extends ArrayAdapter {

    Context mContext;
    int resourceID;
    ArrayList<ItemSeries> list;

    public SeriesListAdapter(Context context, int layoutResourceID, ArrayList<ItemSeries> itemList) {
        super(context, layoutResourceID, itemList);
        this.mContext = context;
        this.resourceID = layoutResourceID;
        this.list = itemList;
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the entry; callers read the entry from the list by index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        ViewHolder holder;
        if (itemView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = inflater.inflate(resourceID, null);
            holder = new ViewHolder();
            holder.tvlistrowseriesname = (TextView) itemView.findViewById(R.id.tvlistrowseriesname);
            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }

        holder.tvlistrowseriesname.setText(list.get(position).getName());

        return itemView;
    }


    public static class ViewHolder {
        public TextView tvlistrowseriesname;
    }
}

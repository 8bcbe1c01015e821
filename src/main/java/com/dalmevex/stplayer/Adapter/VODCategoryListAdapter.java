package com.dalmevex.stplayer.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dalmevex.stplayer.DataModel.ItemVideoCategory;
import com.dalmevex.stplayer.R;

import java.util.ArrayList;

/**
 * VOD categories, one title a row.
 */
public class VODCategoryListAdapter extends ArrayAdapter {

    Context mContext;
    int resourceID;
    ArrayList<ItemVideoCategory> list;

    public VODCategoryListAdapter(Context context, int layoutResourceID, ArrayList<ItemVideoCategory> itemList) {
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
            holder.tvchildchannelgenere = (TextView) itemView.findViewById(R.id.tvchildchannelgenere);
            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }

        holder.tvchildchannelgenere.setText(list.get(position).getCate_title());

        return itemView;
    }


    public static class ViewHolder {
        public TextView tvchildchannelgenere;
    }
}

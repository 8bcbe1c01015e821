/*
 * Shows programme guide entries, one row per ItemEpg, with the start time and programme name, and
 * highlights the entry whose playing flag is set. getView recycles row views through a ViewHolder
 * kept in each view's tag, so the child lookups run only when a row is first inflated. The
 * caller's list is held by reference, so edits to it appear once the view is redrawn.
 */
package com.dalmevex.stplayer.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmevex.stplayer.DataModel.ItemEpg;
import com.dalmevex.stplayer.R;

import java.util.ArrayList;

public class EpgListAdapter extends ArrayAdapter {

    Context mContext;
    int resourceID;
    ArrayList<ItemEpg> list;

    public EpgListAdapter(Context context, int layoutResourceID, ArrayList<ItemEpg> itemList) {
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
        // Returns the position boxed as an Integer, not the ItemEpg; callers that need the entry
        // must index list themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        final ViewHolder holder;
        // A null convertView means no recycled row is available. A fresh row is then inflated and
        // its child views are cached in a ViewHolder stored as the tag. Otherwise the cached
        // holder is read back.
        if (itemView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = inflater.inflate(resourceID, null);
            holder = new ViewHolder();
            holder.tvepgrowtime = (TextView) itemView.findViewById(R.id.tvepgrowtime);
            holder.tvepgrowname = (TextView) itemView.findViewById(R.id.tvepgrowname);
            holder.llepgrow = (LinearLayout) itemView.findViewById(R.id.llepgrow);
            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }

        holder.tvepgrowtime.setText(list.get(position).getStart_time());
        holder.tvepgrowname.setText(list.get(position).getName());


        // Both branches set the background and both text colours. A recycled row may still carry
        // the highlight of an earlier entry, and leaving either branch out would let that colour
        // leak onto another entry.
        if (list.get(position).getPlaying()) {
            holder.llepgrow.setBackgroundColor(Color.parseColor("#f7eb09"));
            holder.tvepgrowtime.setTextColor(Color.parseColor("#0e4efc"));
            holder.tvepgrowname.setTextColor(Color.parseColor("#0e4efc"));
        } else {
            holder.llepgrow.setBackgroundColor(Color.TRANSPARENT);
            holder.tvepgrowtime.setTextColor(Color.parseColor("#FFFFFF"));
            holder.tvepgrowname.setTextColor(Color.parseColor("#FFFFFF"));
        }


        return itemView;
    }


    public static class ViewHolder {
        public TextView tvepgrowtime;
        public TextView tvepgrowname;
        public LinearLayout llepgrow;
    }
}

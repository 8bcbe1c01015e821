/*
 * Lists programme guide entries for the live screen, showing the start time, the programme name
 * and a timeshift icon on entries whose archive flag is set. Row views are recycled through a
 * ViewHolder kept in the view tag. The caller's list is read by reference on each bind.
 */
package com.dalmevex.stplayer.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmevex.stplayer.DataModel.ItemEpg;
import com.dalmevex.stplayer.R;

import java.util.ArrayList;

public class LiveEpgListAdapterNew extends ArrayAdapter {

    Context mContext;
    int resourceID;
    ArrayList<ItemEpg> list;

    public LiveEpgListAdapterNew(Context context, int layoutResourceID, ArrayList<ItemEpg> itemList) {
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
        // Returns the position as an Integer rather than the ItemEpg at that position.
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
        // Only a null convertView leads to inflation and the child lookups. Reused rows take their
        // cached views from the tag.
        if (itemView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = inflater.inflate(resourceID, null);
            holder = new ViewHolder();
            holder.epgtime_childepglist_livescreennew = (TextView) itemView.findViewById(R.id.epgtime_childepglist_livescreennew);
            holder.epgname_childepglist_livescreennew = (TextView) itemView.findViewById(R.id.epgname_childepglist_livescreennew);
            holder.timeshifticon_childepglist_livescreennew = (ImageView) itemView.findViewById(R.id.timeshifticon_childepglist_livescreennew);
            holder.main_layout_eglist_livescreennew = (LinearLayout) itemView.findViewById(R.id.main_layout_eglist_livescreennew);
            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }


        holder.epgtime_childepglist_livescreennew.setText(list.get(position).getStart_time());
        holder.epgname_childepglist_livescreennew.setText(list.get(position).getName());
        // The icon is set visible or gone in both branches because a recycled row may still show
        // it from an archived entry.
        if (list.get(position).getArchive()) {
            holder.timeshifticon_childepglist_livescreennew.setVisibility(View.VISIBLE);
        } else {
            holder.timeshifticon_childepglist_livescreennew.setVisibility(View.GONE);
        }


        return itemView;
    }


    public static class ViewHolder {
        public ImageView timeshifticon_childepglist_livescreennew;
        public LinearLayout main_layout_eglist_livescreennew;
        public TextView epgname_childepglist_livescreennew;
        public TextView epgtime_childepglist_livescreennew;
    }
}

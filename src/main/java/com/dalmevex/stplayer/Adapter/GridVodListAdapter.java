/*
 * Fills a grid of video-on-demand tiles from a list of ItemVideo. Each tile shows its title in
 * upper case, a favourite marker and a cover image fetched with Picasso. Rows are recycled through
 * a ViewHolder stored in the view tag. The constructor requires the context to be a
 * VodScreenActivity, which is held as its VODPlay role in callobj.
 */
package com.dalmevex.stplayer.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmevex.stplayer.Activity.VodScreenActivity;
import com.dalmevex.stplayer.CallBack.VODPlay;
import com.dalmevex.stplayer.DataModel.ItemVideo;
import com.dalmevex.stplayer.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GridVodListAdapter extends ArrayAdapter {

    Context mContext;
    int resourceID;
    ArrayList<ItemVideo> list;
    VODPlay callobj;

    public GridVodListAdapter(Context context, int layoutResourceID, ArrayList<ItemVideo> itemList) {
        super(context, layoutResourceID, itemList);
        this.mContext = context;
        this.resourceID = layoutResourceID;

        this.list = itemList;

        // The cast throws ClassCastException when the adapter is built with any other Context, so
        // it can only be created from that activity.
        callobj = (VodScreenActivity) context;

    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer rather than the ItemVideo at that position.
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
            holder.channel_namevodlist = (TextView) itemView.findViewById(R.id.channel_namevodlist);
            holder.vodimage_child_vodlist = (ImageView) itemView.findViewById(R.id.vodimage_child_vodlist);
            holder.fav_iconvodlist = (ImageView) itemView.findViewById(R.id.fav_iconvodlist);
            holder.main_layout_vodlist = (FrameLayout) itemView.findViewById(R.id.main_layout_vodlist);
            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }

        // getName must not return null here, since toUpperCase is called on its result directly.
        holder.channel_namevodlist.setText(list.get(position).getName().toUpperCase());

        // Visibility is set in both branches so a recycled tile does not keep the marker of the
        // video it showed before.
        if (list.get(position).isFavourite()) {
            holder.fav_iconvodlist.setVisibility(View.VISIBLE);
        } else {
            holder.fav_iconvodlist.setVisibility(View.GONE);
        }

        // Picasso shows the placeholder while loading and on failure, and scales the image to 300
        // by 300 pixels. If building the request throws, as it does for an empty cover path, the
        // catch cancels any earlier request still aimed at this recycled ImageView. It then sets
        // the placeholder directly so an older cover cannot arrive late.
        try {
            Picasso.with(mContext).load(list.get(position).getCover()).placeholder(R.drawable.placeholder_iocn).error(R.drawable.placeholder_iocn).resize(300, 300).into(holder.vodimage_child_vodlist);
        } catch (Exception e) {
            Picasso.with(mContext).cancelRequest(holder.vodimage_child_vodlist);
            holder.vodimage_child_vodlist.setImageResource(R.drawable.placeholder_iocn);

        }


        return itemView;
    }


    public static class ViewHolder {
        public ImageView fav_iconvodlist;
        public FrameLayout main_layout_vodlist;
        public TextView channel_namevodlist;
        public ImageView vodimage_child_vodlist;
    }
}

/*
 * Feeds the live screen's channel list. Each row shows the channel number, name and logo,
 * favourite and now-playing markers, and for archived channels a timeshift icon with the archive
 * range in hours. The adapter reads per-item flags (isplaying, isfocused, isIsarchive, isIsfav)
 * rather than tracking selection itself, so the live screen sets state on the items and redraws
 * the list. A static flag on LiveScreenNew lets that screen ask for focus once, and the next row
 * bound takes it. Logos come from Picasso with a placeholder fallback.
 */
package com.dalmevex.stplayer.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmevex.stplayer.Activity.LiveScreenNew;
import com.dalmevex.stplayer.DataModel.ItemLiveChannel;
import com.dalmevex.stplayer.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class LiveChannelsListAdapterNew extends ArrayAdapter {

    Context mContext;
    int resourceID;
    ArrayList<ItemLiveChannel> list;

    public LiveChannelsListAdapterNew(Context context, int layoutResourceID, ArrayList<ItemLiveChannel> itemList) {
        super(context, layoutResourceID, itemList);
        this.mContext = context;
        this.resourceID = layoutResourceID;
        // Held by reference, so flag changes the screen makes on the items appear once the view is
        // redrawn.
        this.list = itemList;


    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer, not the ItemLiveChannel.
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
        // A null convertView means a new row is inflated and its eight child views are cached in a
        // ViewHolder stored as the tag. Later calls read them back instead of looking them up
        // again.
        if (itemView == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            itemView = inflater.inflate(resourceID, null);
            holder = new ViewHolder();
            holder.channel_name_childlivelist_livescreennew = (TextView) itemView.findViewById(R.id.channel_name_childlivelist_livescreennew);
            holder.channel_icon_childlivelist_livescreennew = (ImageView) itemView.findViewById(R.id.channel_icon_childlivelist_livescreennew);

            holder.favicon_childlivelist_livescreennew = (ImageView) itemView.findViewById(R.id.favicon_childlivelist_livescreennew);
            holder.timeshifticon_childlivelist_livescreennew = (ImageView) itemView.findViewById(R.id.timeshifticon_childlivelist_livescreennew);
            holder.seventytwohour_childlivelist_livescreennew = (TextView) itemView.findViewById(R.id.seventytwohour_childlivelist_livescreennew);
            holder.nowplaying_childlivelist_livescreennew = (ImageView) itemView.findViewById(R.id.nowplaying_childlivelist_livescreennew);
            holder.main_layout_child_livelist_livescreennew = (LinearLayout) itemView.findViewById(R.id.main_layout_child_livelist_livescreennew);
            holder.channel_number_childlivelist_livescreennew = (TextView) itemView.findViewById(R.id.channel_number_childlivelist_livescreennew);

            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }

        // One-shot focus request raised by the live screen
        if (LiveScreenNew.flagreqfocus) {
            holder.main_layout_child_livelist_livescreennew.requestFocus();
            LiveScreenNew.flagreqfocus = false;
        }

        // The archive range gets an H suffix, so a range of 72 reads "72H". The label is set on
        // every row but hidden below for channels without archive.
        holder.seventytwohour_childlivelist_livescreennew.setText(list.get(position).getArchive_range() + "H");
        holder.channel_number_childlivelist_livescreennew.setText(list.get(position).getNumber());

        holder.channel_name_childlivelist_livescreennew.setText(list.get(position).getName());


        if (list.get(position).isIsfav()) {
            holder.favicon_childlivelist_livescreennew.setVisibility(View.VISIBLE);
        } else {
            holder.favicon_childlivelist_livescreennew.setVisibility(View.GONE);
        }


        if (list.get(position).isplaying()) {
            holder.nowplaying_childlivelist_livescreennew.setVisibility(View.VISIBLE);
        } else {
            holder.nowplaying_childlivelist_livescreennew.setVisibility(View.GONE);
        }


        // Focused rows get the focused background drawable with black text. Other rows get a fully
        // transparent background with white text. All three labels are recoloured in both branches
        // so a recycled row never keeps an earlier row's colours.
        if (list.get(position).isfocused()) {
            holder.main_layout_child_livelist_livescreennew.setBackground(mContext.getResources().getDrawable(R.drawable.layout_bg_live_list_focused));

            holder.channel_name_childlivelist_livescreennew.setTextColor(Color.parseColor("#000000"));
            holder.seventytwohour_childlivelist_livescreennew.setTextColor(Color.parseColor("#000000"));
            holder.channel_number_childlivelist_livescreennew.setTextColor(Color.parseColor("#000000"));
        } else {
            holder.main_layout_child_livelist_livescreennew.setBackgroundColor(Color.parseColor("#00000000"));

            holder.channel_name_childlivelist_livescreennew.setTextColor(Color.parseColor("#FFFFFF"));
            holder.seventytwohour_childlivelist_livescreennew.setTextColor(Color.parseColor("#FFFFFF"));
            holder.channel_number_childlivelist_livescreennew.setTextColor(Color.parseColor("#FFFFFF"));
        }


        // The timeshift icon and the hour label appear and disappear together, keyed only on
        // isIsarchive.
        if (list.get(position).isIsarchive()) {
            holder.timeshifticon_childlivelist_livescreennew.setVisibility(View.VISIBLE);
            holder.seventytwohour_childlivelist_livescreennew.setVisibility(View.VISIBLE);

        } else {
            holder.timeshifticon_childlivelist_livescreennew.setVisibility(View.GONE);
            holder.seventytwohour_childlivelist_livescreennew.setVisibility(View.GONE);
        }

        try {
            // Picasso scales the logo to 300 by 300 pixels and shows the placeholder while loading
            // or when loading fails.
            Picasso.with(mContext).load(list.get(position).getLogo()).placeholder(R.drawable.placeholder_iocn).error(R.drawable.placeholder_iocn).resize(300, 300).into(holder.channel_icon_childlivelist_livescreennew);
        } catch (Exception e) {
            // An empty logo path throws before the placeholder is set: the recycled row drops the
            // previous channel's load and shows the placeholder.
            Picasso.with(mContext).cancelRequest(holder.channel_icon_childlivelist_livescreennew);
            holder.channel_icon_childlivelist_livescreennew.setImageResource(R.drawable.placeholder_iocn);
        }


        return itemView;
    }


    /**
     * Caches a row's child views. It is filled once per inflated row and reused on every later
     * bind of that row.
     */
    public static class ViewHolder {
        public ImageView favicon_childlivelist_livescreennew;
        public ImageView timeshifticon_childlivelist_livescreennew;
        public TextView seventytwohour_childlivelist_livescreennew;
        public ImageView nowplaying_childlivelist_livescreennew;
        public LinearLayout main_layout_child_livelist_livescreennew;
        public TextView channel_number_childlivelist_livescreennew;
        public TextView channel_name_childlivelist_livescreennew;
        public ImageView channel_icon_childlivelist_livescreennew;

    }
}

/*
 * Binds live channels to RecyclerView rows showing number and name, a favourite star and a
 * currently-playing label. The context must implement LiveChannelPlay: tapping a row asks it to
 * play that channel, and tapping the star asks it to add or remove the favourite. The playing row
 * is found by comparing each item's ID with the static
 * LiveChannelPlayActivity.selected_channel_id, which must be non-null whenever rows bind.
 */
package com.dalmevex.stplayer.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmevex.stplayer.Activity.LiveChannelPlayActivity;
import com.dalmevex.stplayer.CallBack.LiveChannelPlay;
import com.dalmevex.stplayer.DataModel.ItemLiveChannel;
import com.dalmevex.stplayer.R;

import java.util.ArrayList;

public class LiveChannelListAdapter extends RecyclerView.Adapter<LiveChannelListAdapter.Myviewholder> {

    private ArrayList<ItemLiveChannel> list;
    private Context context;
    LiveChannelPlay callobj;

    public LiveChannelListAdapter(ArrayList<ItemLiveChannel> list, Context context) {
        this.list = list;
        this.context = context;
        // The cast fails with ClassCastException unless the context implements LiveChannelPlay.
        callobj = (LiveChannelPlay) context;
    }

    @Override
    public Myviewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false applies the layout's own size
        // attributes, while RecyclerView adds the view itself.
        View itemview = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_child_live_channel_list, parent, false);
        Myviewholder myviewholder = new Myviewholder(itemview);
        return myviewholder;
    }

    @Override
    public void onBindViewHolder(Myviewholder holder, final int position) {

        // The ID comparison ignores case. The matching row also requests focus so key navigation
        // starts on the playing channel, while other rows only hide the label.
        if (LiveChannelPlayActivity.selected_channel_id.equalsIgnoreCase(list.get(position).getId())) {
            holder.tvchildlivelistcurrentlyplaying.setVisibility(View.VISIBLE);
            holder.llchildlayoutlivechannellistviewholder.requestFocus();
        } else {
            holder.tvchildlivelistcurrentlyplaying.setVisibility(View.GONE);
        }


        // For example, number "12" and name "News" display as "12  News", with two spaces between
        // them.
        holder.tvchildlivelistchannelname.setText(list.get(position).getNumber() + "  " + list.get(position).getName());
        if (list.get(position).isIsfav()) {
            holder.ivchildlivelistfav.setImageResource(R.drawable.fav_on_yellow);
        } else {
            holder.ivchildlivelistfav.setImageResource(R.drawable.fav_off_white);
        }


        // Listeners are replaced on every bind and capture this bind's position. They act on
        // whichever item sits at that index in list when tapped, so the list must be rebound after
        // it changes.
        holder.llchildlayoutlivechannellistviewholder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callobj.PlayChannel(list.get(position).getId(), list.get(position).getName(), list.get(position).isIsfav());
            }
        });


        holder.ivchildlivelistfav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter only reports the request and never changes isIsfav itself, so the
                // star changes only after the list is updated and rebound.
                if (list.get(position).isIsfav()) {
                    callobj.RemoveFromFavourie(list.get(position).getId());

                } else {
                    callobj.AddTOFavourite(list.get(position).getId());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class Myviewholder extends RecyclerView.ViewHolder {
        public TextView tvchildlivelistchannelname;
        public LinearLayout llchildlayoutlivechannellistviewholder;
        public ImageView ivchildlivelistfav;
        public TextView tvchildlivelistcurrentlyplaying;

        public Myviewholder(View itemView) {
            super(itemView);
            tvchildlivelistchannelname = (TextView) itemView.findViewById(R.id.tvchildlivelistchannelname);
            llchildlayoutlivechannellistviewholder = (LinearLayout) itemView.findViewById(R.id.llchildlayoutlivechannellistviewholder);
            ivchildlivelistfav = (ImageView) itemView.findViewById(R.id.ivchildlivelistfav);
            tvchildlivelistcurrentlyplaying = (TextView) itemView.findViewById(R.id.tvchildlivelistcurrentlyplaying);

        }
    }
}

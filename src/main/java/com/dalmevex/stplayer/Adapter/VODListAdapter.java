/*
 * Binds video-on-demand items to RecyclerView tiles with an upper-case title, a cover image and a
 * favourite star. The context must be a VodScreenActivity, used as VODPlay. Tapping a tile asks it
 * to play that video, passing the ID, name, favourite state, series value and position. Tapping
 * the star asks it to add or remove the favourite. Cover loading is handed to ImageLoading.
 */
package com.dalmevex.stplayer.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmevex.stplayer.Activity.VodScreenActivity;
import com.dalmevex.stplayer.CallBack.VODPlay;
import com.dalmevex.stplayer.DataModel.ItemVideo;
import com.dalmevex.stplayer.R;
import com.dalmevex.stplayer.Utility.ImageLoading;

import java.util.ArrayList;

public class VODListAdapter extends RecyclerView.Adapter<VODListAdapter.Myviewholder> {

    private ArrayList<ItemVideo> list;
    private Context context;
    VODPlay callobj;

    public VODListAdapter(ArrayList<ItemVideo> list, Context context) {
        this.list = list;
        this.context = context;
        // Throws ClassCastException unless the context is a VodScreenActivity.
        callobj = (VodScreenActivity) context;
    }

    @Override
    public Myviewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemview = LayoutInflater.from(parent.getContext()).inflate(R.layout.child_vodlist, parent, false);
        Myviewholder myviewholder = new Myviewholder(itemview);
        return myviewholder;
    }

    @Override
    public void onBindViewHolder(Myviewholder holder, final int position) {
        // getName must not be null, since toUpperCase is called on its result directly.
        holder.channel_namevodlist.setText(list.get(position).getName().toUpperCase());
        // Any exception from ImageLoading is swallowed so one bad cover cannot stop the bind. No
        // fallback image is set on this path.
        try {
            ImageLoading.loadImageInto(context, list.get(position).getCover(), holder.vodimage_child_vodlist);


        } catch (Exception e) {

        }


        // Both branches set an image so a recycled tile never keeps the star of another video.
        if (list.get(position).isFavourite()) {

            holder.fav_iconvodlist.setImageResource(R.drawable.fav_on_yellow);
        } else {
            holder.fav_iconvodlist.setImageResource(R.drawable.fav_off_white);
        }

        // Listeners capture the position from this bind, so they act on whatever item sits at that
        // index when tapped. The list must be rebound after it changes.
        holder.main_layout_vodlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callobj.PlayVideo(list.get(position).getId(), list.get(position).getName(), list.get(position).isFavourite(), list.get(position).getSeries(), position);
            }
        });


        holder.fav_iconvodlist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The adapter only forwards the request and never flips isFavourite itself. The
                // star updates after the list changes and the tile is rebound.
                if (list.get(position).isFavourite()) {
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
        public TextView channel_namevodlist;
        public ImageView vodimage_child_vodlist;
        public ImageView fav_iconvodlist;
        public FrameLayout main_layout_vodlist;

        public Myviewholder(View itemView) {
            super(itemView);
            channel_namevodlist = (TextView) itemView.findViewById(R.id.channel_namevodlist);
            vodimage_child_vodlist = (ImageView) itemView.findViewById(R.id.vodimage_child_vodlist);
            fav_iconvodlist = (ImageView) itemView.findViewById(R.id.fav_iconvodlist);
            main_layout_vodlist = (FrameLayout) itemView.findViewById(R.id.main_layout_vodlist);
        }
    }
}

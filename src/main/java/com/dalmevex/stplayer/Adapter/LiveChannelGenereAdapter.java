package com.dalmevex.stplayer.Adapter;

import android.content.Context;

import com.dalmevex.stplayer.R;

import java.util.ArrayList;

/**
 * One string a row: the category and sort drop-downs of the live channel player.
 */
public class LiveChannelGenereAdapter extends SingleTextAdapter<String> {

    public LiveChannelGenereAdapter(Context context, int layoutResourceID, ArrayList<String> itemList) {
        super(context, layoutResourceID, R.id.tvchildchannelgenere, itemList);
    }

    @Override
    String text(String entry) {
        return entry;
    }
}

package com.dalmevex.stplayer.Adapter;

import android.content.Context;

import com.dalmevex.stplayer.DataModel.ItemSeries;
import com.dalmevex.stplayer.R;

import java.util.ArrayList;

/**
 * Episodes of a series, one name a row, for the episode popup of the VOD screen.
 */
public class SeriesListAdapter extends SingleTextAdapter<ItemSeries> {

    public SeriesListAdapter(Context context, int layoutResourceID, ArrayList<ItemSeries> itemList) {
        super(context, layoutResourceID, R.id.tvlistrowseriesname, itemList);
    }

    @Override
    String text(ItemSeries entry) {
        return entry.getName();
    }
}

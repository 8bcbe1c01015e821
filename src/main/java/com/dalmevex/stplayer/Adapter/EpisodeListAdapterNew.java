package com.dalmevex.stplayer.Adapter;

import android.content.Context;

import com.dalmevex.stplayer.DataModel.ItemSeries;
import com.dalmevex.stplayer.R;

import java.util.ArrayList;

/**
 * Episodes of a series, one name a row, on the row layout of the live categories.
 */
public class EpisodeListAdapterNew extends SingleTextAdapter<ItemSeries> {

    public EpisodeListAdapterNew(Context context, int layoutResourceID, ArrayList<ItemSeries> itemList) {
        super(context, layoutResourceID, R.id.category_name_childlivecategory_livescreennew, itemList);
    }

    @Override
    String text(ItemSeries entry) {
        return entry.getName();
    }
}

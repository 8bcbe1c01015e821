/*
 * Plugs ItemVideoCategory into SingleTextAdapter: the base class inflates and recycles each row
 * and calls text() to fill tvchildchannelgenere, the same TextView id the live genre drop-down
 * uses.
 */
package com.dalmevex.stplayer.Adapter;

import android.content.Context;

import com.dalmevex.stplayer.DataModel.ItemVideoCategory;
import com.dalmevex.stplayer.R;

import java.util.ArrayList;

/**
 * VOD categories, one title a row.
 */
public class VODCategoryListAdapter extends SingleTextAdapter<ItemVideoCategory> {

    public VODCategoryListAdapter(Context context, int layoutResourceID, ArrayList<ItemVideoCategory> itemList) {
        super(context, layoutResourceID, R.id.tvchildchannelgenere, itemList);
    }

    @Override
    String text(ItemVideoCategory entry) {
        return entry.getCate_title();
    }
}

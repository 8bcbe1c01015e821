package com.dalmevex.stplayer.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalmevex.stplayer.DataModel.ItemLiveCategory;
import com.dalmevex.stplayer.R;

import java.util.ArrayList;

/**
 * Categories of the live screen. The row whose ItemLiveCategory is flagged focused gets the focused
 * background and black text; since views are recycled, both branches set both.
 */
public class LiveCategoryAdapterNew extends SingleTextAdapter<ItemLiveCategory> {

    public LiveCategoryAdapterNew(Context context, int layoutResourceID, ArrayList<ItemLiveCategory> itemList) {
        super(context, layoutResourceID, R.id.category_name_childlivecategory_livescreennew, itemList);
    }

    @Override
    String text(ItemLiveCategory entry) {
        return entry.getCatname();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The row's root is main_layout_child_livecategory_livescreennew.
        View itemView = super.getView(position, convertView, parent);
        TextView category_name_childlivecategory_livescreennew = ((ViewHolder) itemView.getTag()).text;

        if (list.get(position).isfocused()) {
            itemView.setBackground(mContext.getResources().getDrawable(R.drawable.layout_bg_live_list_focused));
            category_name_childlivecategory_livescreennew.setTextColor(Color.parseColor("#000000"));
        } else {
            itemView.setBackgroundColor(Color.parseColor("#00000000"));
            category_name_childlivecategory_livescreennew.setTextColor(Color.parseColor("#FFFFFF"));
        }

        return itemView;
    }
}

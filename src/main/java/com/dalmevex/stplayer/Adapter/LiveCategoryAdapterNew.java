package com.dalmevex.stplayer.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalmevex.stplayer.DataModel.ItemLiveCategory;
import com.dalmevex.stplayer.R;

import java.util.ArrayList;

/**
 * Categories of the live screen. The row whose ItemLiveCategory is flagged focused gets the focused
 * background and black text; since views are recycled, both branches set both.
 */
public class LiveCategoryAdapterNew extends ArrayAdapter {

    Context mContext;
    int resourceID;
    ArrayList<ItemLiveCategory> list;

    public LiveCategoryAdapterNew(Context context, int layoutResourceID, ArrayList<ItemLiveCategory> itemList) {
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
        // Returns the position, not the ItemLiveCategory; callers read the entry from the list by
        // index.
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
            holder.main_layout_child_livecategory_livescreennew = (LinearLayout) itemView.findViewById(R.id.main_layout_child_livecategory_livescreennew);
            holder.category_name_childlivecategory_livescreennew = (TextView) itemView.findViewById(R.id.category_name_childlivecategory_livescreennew);
            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }

        holder.category_name_childlivecategory_livescreennew.setText(list.get(position).getCatname());

        if (list.get(position).isfocused()) {
            holder.main_layout_child_livecategory_livescreennew.setBackground(mContext.getResources().getDrawable(R.drawable.layout_bg_live_list_focused));
            holder.category_name_childlivecategory_livescreennew.setTextColor(Color.parseColor("#000000"));
        } else {
            holder.main_layout_child_livecategory_livescreennew.setBackgroundColor(Color.parseColor("#00000000"));
            holder.category_name_childlivecategory_livescreennew.setTextColor(Color.parseColor("#FFFFFF"));
        }

        return itemView;
    }


    public static class ViewHolder {
        public LinearLayout main_layout_child_livecategory_livescreennew;
        public TextView category_name_childlivecategory_livescreennew;
    }
}

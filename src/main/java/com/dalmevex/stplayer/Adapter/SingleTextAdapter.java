package com.dalmevex.stplayer.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A list with one TextView a row, set to text(entry). The app's single-text lists extend it and
 * name the row's TextView and the text of an entry.
 */
public abstract class SingleTextAdapter<T> extends ArrayAdapter {

    Context mContext;
    int resourceID, textViewID;
    ArrayList<T> list;

    SingleTextAdapter(Context context, int layoutResourceID, int textViewID, ArrayList<T> itemList) {
        super(context, layoutResourceID, itemList);
        this.mContext = context;
        this.resourceID = layoutResourceID;
        this.textViewID = textViewID;
        this.list = itemList;
    }

    /** The text that the row of this entry shows. */
    abstract String text(T entry);

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the entry; callers read the entry from the list by index.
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
            holder.text = (TextView) itemView.findViewById(textViewID);
            itemView.setTag(holder);
        } else {
            holder = (ViewHolder) itemView.getTag();
        }

        holder.text.setText(text(list.get(position)));

        return itemView;
    }


    public static class ViewHolder {
        public TextView text;
    }
}

/*
 * Lists an array of strings as one simple text row each, reusing rows passed in when possible.
 * setItems only replaces the array, so the caller must call notifyDataSetChanged for the list to
 * refresh.
 */
package com.galnovik.camera;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public final class StringListAdapter extends BaseAdapter {
    String[] items;
    Context context;

    public StringListAdapter(String[] items, Context context) {
        this.items = items;
        this.context = context;
    }

    public final void setItems(String[] items) {
        this.items = items;
    }

    @Override
    public final int getCount() {
        // A null array reports zero rows, so the list does not ask for any item.
        return this.items == null ? 0 : this.items.length;
    }

    @Override
    public final Object getItem(int position) {
        return items[position];
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A new row is inflated only when none is offered for reuse; a reused row must come from
        // this adapter so that it is a TextView.
        if (convertView == null) {
            view = LayoutInflater.from(this.context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }

        ((TextView) view).setText(this.items[position]);
        return view;
    }
}

/*
 * Backs a list of checkable area rows in which some rows are section headers and the rows after
 * each header are its items. Headers and items share one list, and the positions of the headers
 * are kept in a sorted set that getView uses to choose which checkbox to show. A click flips the
 * stored check flag and refreshes the list. Clicking a header also copies its new state to each
 * item row after it, up to the next header or the end of the list. Add each header before its
 * items, because a header's position is recorded as the last index at the moment it is added.
 */
package com.priterel.carpoold.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.priterel.carpoold.R;
import com.priterel.carpoold.items.DriverAreaitem;

import java.util.ArrayList;
import java.util.TreeSet;

public class Area2Adapter extends BaseAdapter {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;

    private ArrayList<DriverAreaitem> mData = new ArrayList<DriverAreaitem>();

    /**
     * Indexes into mData of the header rows; getItemViewType looks positions up here.
     */
    private TreeSet<Integer> sectionHeader = new TreeSet<Integer>();

    private LayoutInflater mInflater;

    public Area2Adapter(Context context) {
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Empties the rows and the header positions together, so old positions cannot mark new rows as
     * headers. It does not call notifyDataSetChanged, so the caller must refresh the list.
     */
    public void clear() {
        sectionHeader.clear();
        mData.clear();
    }

    /**
     * Returns the adapter's own list, so changes made through it reach the adapter but need a
     * manual refresh.
     */
    public ArrayList<DriverAreaitem> getmData(){
        return mData;
    }

    public void addItem(final DriverAreaitem item) {
        mData.add(item);
        notifyDataSetChanged();
    }

    public void addSectionHeaderItem(final DriverAreaitem item) {
        mData.add(item);
        // Records the index just filled; for example, a header added as the fourth entry is stored
        // as 3.
        sectionHeader.add(mData.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two type constants, because the list recycles views separately for each
        // type.
        return 2;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public DriverAreaitem getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when rows are cleared and added again.
        return position;
    }

    public static class ViewHolder {
        public CheckBox checkbox, checkbox2;
        public View view_divide;
        public LinearLayout layout2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        int type = getItemViewType(position);
        // Both row types inflate the same layout. The holder caches every view, so a recycled row
        // can switch roles by changing visibility alone.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_area, null);
            holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
            holder.checkbox2 = (CheckBox) convertView.findViewById(R.id.checkbox2);
            holder.layout2 = (LinearLayout) convertView.findViewById(R.id.layout2);
            holder.view_divide = convertView.findViewById(R.id.view_divide);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.checkbox2.setVisibility(type == TYPE_SEPARATOR ? View.VISIBLE : View.GONE);
        holder.layout2.setVisibility(type == TYPE_SEPARATOR ? View.VISIBLE : View.GONE);
        holder.checkbox.setVisibility(type == TYPE_ITEM ? View.VISIBLE : View.GONE);
        switch (type) {
            case TYPE_ITEM:
                holder.checkbox.setText(mData.get(position).getTitle());
                // The tag carries the row position to the shared listener. It is rewritten on each
                // bind because a recycled view may now show another row.
                holder.checkbox.setTag(position);
                holder.checkbox.setOnClickListener(itemClickListener);

                if(mData.get(position).getIscheck()){
                    holder.checkbox.setChecked(true);
                } else holder.checkbox.setChecked(false);
                break;
            case TYPE_SEPARATOR:
                holder.checkbox2.setText(mData.get(position).getTitle());
                holder.checkbox2.setTag(position);
                holder.checkbox2.setOnClickListener(checkClickListener);
                if(mData.get(position).getIscheck()){
                    holder.checkbox2.setChecked(true);
                } else holder.checkbox2.setChecked(false);
                break;
        }
        return convertView;
    }
    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int pos = (Integer) v.getTag();
            if(mData.get(pos).getIscheck()) mData.get(pos).setIscheck(false);
            else
                mData.get(pos).setIscheck(true);
            notifyDataSetChanged();
        }
    };
    private View.OnClickListener checkClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int pos = (Integer) v.getTag();
            if(mData.get(pos).getIscheck()) mData.get(pos).setIscheck(false);
            else mData.get(pos).setIscheck(true);

            // Copies the header's state to its items. With a header at 2, items at 3 and 4, and a
            // header at 5, only rows 3 and 4 change. The loop stops at the first row that is not
            // an item, or at the end of the list.
            for(int i=pos+1; i < mData.size() && getItemViewType(i)==TYPE_ITEM; i++){
                mData.get(i).setIscheck(mData.get(pos).getIscheck());
            }
            notifyDataSetChanged();
        }
    };
}

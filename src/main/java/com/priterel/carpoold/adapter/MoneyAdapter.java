/*
 * Binds a list of MoneyItem records to rows inflated from item_money, and each row shows a date, a
 * content text and an amount with an RMB suffix. The constructor fetches the inflater once.
 * setItem swaps the whole backing list and calls notifyDataSetChanged, so the list view asks
 * getCount and getView again. Rows are recycled through ViewHolder tags, so the id lookups run
 * only when a row is first inflated.
 */
package com.priterel.carpoold.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.priterel.carpoold.R;
import com.priterel.carpoold.items.MoneyItem;

import java.util.ArrayList;

public class MoneyAdapter extends BaseAdapter{
    private Context context;
    /**
     * The list is kept by reference. Changes the caller makes to it appear only after
     * notifyDataSetChanged runs.
     */
    private ArrayList<MoneyItem> items = null;
    private LayoutInflater layoutInflater = null;

    Handler handler;

    public MoneyAdapter(Context context, ArrayList<MoneyItem> items){
        super();
        this.context = context;
        this.items = items;

        layoutInflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    public void setHandler(Handler handler){
        this.handler = handler;
    }
    //외부에서 data 새로고침할때 사용
    public void setItem(ArrayList<MoneyItem> items){
        this.items = items;
        notifyDataSetChanged();
    }
    @Override
    public int getCount(){
        return items.size();
    }
    @Override
    public Object getItem(int position){
        return items.get(position);
    }
    @Override
    public long getItemId(int position){
        // Item ids are simply the row positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        // A newly inflated row caches its three TextViews in the holder and stores the holder as
        // the view's tag. A recycled row reads that holder back instead.
        if(convertView==null){
            convertView = layoutInflater.inflate(R.layout.item_money,parent,false);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tv_rmb = (TextView) convertView.findViewById(R.id.tv_rmb);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        MoneyItem item = items.get(position);
        // Only the first ten characters of the registration date are shown. A shorter string makes
        // substring throw StringIndexOutOfBoundsException.
        holder.tv_date.setText(item.getRegdate().substring(0,10));
        holder.tv_content.setText(item.getFlacContent(context, item.getFlg_proc()));
        // The amount is joined to "RMB" with no space, so 50 is shown as "50RMB".
        holder.tv_rmb.setText(item.getAmount()+"RMB");

        return convertView;
    }

    public class ViewHolder{
        TextView tv_date;
        TextView tv_rmb;
        TextView tv_content;
    }

    private View.OnClickListener set = new View.OnClickListener(){
        @Override
        public void onClick(View v) {

            int position = (Integer)v.getTag();

            notifyDataSetChanged();
        }
    };
}

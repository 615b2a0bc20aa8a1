/*
 * One section of a sectioned RecyclerView adapter, made of a header row with the title and one
 * item row per RouteItem. Binding fills in time, seat, start, end, remark, status label and road
 * type, and tags each row with its position so the shared click listener can find its RouteItem.
 * The click path depends on the section-wide flag set through setIng. When it is true, only
 * ongoing items open DriverCurrentActivity. When it is false, the route is reused to publish again
 * in DeployAreaActivity, subject to a count limit. Before either activity starts, a DriverItem
 * built from the route is stored in the CarPoolDataManager singleton.
 */
package com.priterel.carpoold.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.priterel.carpoold.DeployAreaActivity;
import com.priterel.carpoold.DriverCurrentActivity;
import com.priterel.carpoold.R;
import com.priterel.carpoold.UserUtil.UtilCarPool;
import com.priterel.carpoold.dialog.CarPoolDialog;
import com.priterel.carpoold.items.DriverItem;
import com.priterel.carpoold.items.RouteItem;
import com.priterel.carpoold.services.CarPoolDataManager;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.ArrayList;

public class RouteAdapter extends StatelessSection {

    String title;
    private ArrayList<RouteItem> mDataset;
    private Context mContext;

    /**
     * This is a section-wide flag that the click listener reads, and it is separate from each
     * RouteItem's own isIng. It is false until setIng is called.
     */
    private boolean isIng = false;
    public boolean isIng() {
        return isIng;
    }

    public void setIng(boolean ing) {
        isIng = ing;
    }

    public RouteAdapter(Context ctx, String title, ArrayList<RouteItem> data) {
        // The section library inflates these two layouts and passes the resulting views to
        // getItemViewHolder and getHeaderViewHolder.
        super(new SectionParameters.Builder(R.layout.item_route).headerResourceId(R.layout.item_route_header).build());

        this.mContext = ctx;
        this.title = title;
        this.mDataset = data;
    }

    @Override
    public int getContentItemsTotal() {
        return mDataset.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ItemViewHolder(view);
    }

    //View Item 설정
    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemHolder = (ItemViewHolder) holder;
        // The position here is the index inside this section, so it matches the mDataset index the
        // click listener uses later.
        itemHolder.rootView.setTag(position);
        itemHolder.rootView.setOnClickListener(clickListener);
        // Characters 11 to 15 of the time string are shown. For a string laid out as yyyy-MM-dd
        // HH:mm:ss this gives HH:mm. Strings shorter than 16 characters throw.
        itemHolder.mTvTime.setText(mDataset.get(position).getStrTime().substring(11,16));
        itemHolder.mTvSeat.setText(mDataset.get(position).getStrSeat());
        itemHolder.mTvStart.setText(mDataset.get(position).getStrStart());
        itemHolder.mTvEnd.setText(mDataset.get(position).getStrEnd());
        itemHolder.tv_remark.setText(mDataset.get(position).getRemark());
        // Both branches set the text and the background. Because holders are recycled, a row must
        // never keep the previous item's status look.
        if(mDataset.get(position).isIng()) {
            itemHolder.mTvLogo.setText(mContext.getString(R.string.publish_ing));
            itemHolder.mTvLogo.setBackgroundResource(R.color.tx_login_bt);
        }
        else {
            itemHolder.mTvLogo.setText(mContext.getString(R.string.publish_ed));
            itemHolder.mTvLogo.setBackgroundResource(R.drawable.main_dri_start_boxbg);
        }
        // Road code 0 shows ex_road, and every other value shows nat_road.
        if(mDataset.get(position).getRoad() == 0) itemHolder.mTvRoad.setText(mContext.getString(R.string.ex_road));
        else itemHolder.mTvRoad.setText(mContext.getString(R.string.nat_road));
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
        headerHolder.tvTitle.setText(title);
    }

    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvTitle;

        HeaderViewHolder(View view) {
            super(view);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private final View rootView;

        public TextView mTvLogo;
        public TextView mTvTime;
        public TextView mTvRoad;
        public TextView mTvSeat;
        public TextView mTvStart;
        public TextView mTvEnd;
        public TextView tv_remark;

        ItemViewHolder(View view) {
            super(view);
            this.rootView = view;
            mTvLogo = (TextView) view.findViewById(R.id.tv_logo);
            mTvTime = (TextView) view.findViewById(R.id.tv_time);
            mTvRoad = (TextView) view.findViewById(R.id.tv_road);
            mTvSeat = (TextView) view.findViewById(R.id.tv_seat);
            mTvStart = (TextView) view.findViewById(R.id.tv_start);
            mTvEnd = (TextView) view.findViewById(R.id.tv_end);
            tv_remark = (TextView) view.findViewById(R.id.tv_remark);
        }

    }

    private View.OnClickListener clickListener = new View.OnClickListener()  {
        @Override
        public void onClick(View v) {
            // Reads back the section position that onBindItemViewHolder stored in the tag.
            int position = (Integer) v.getTag();
            RouteItem item = mDataset.get(position);
            // If this flag is set and the tapped item is not ongoing, the click does nothing.
            if(isIng) {
                if(item.isIng()) {
                    System.out.println("item.getStrTime()" + item.getStrTime());
                    // The seat count is taken from the first character of the seat string only.
                    // For example, "3..." gives 3, and a non-digit first character throws
                    // NumberFormatException.
                    CarPoolDataManager.getIntance().setProcedingDriverItemPrev(new DriverItem(item.getStrTime(), item.getStrStartCode(),
                            item.getStrEndCode(), Integer.parseInt(item.getStrSeat().substring(0, 1)), item.getRoad(), item.getRemark()));
                    Intent intent = new Intent(mContext, DriverCurrentActivity.class); // 모든정보 다던진다.
                    mContext.startActivity(intent);
                }
            }
            else {
                // Publishing again is allowed only while getNoLimit is below 3. Otherwise the
                // LIMIT dialog is shown and no activity starts.
                if(CarPoolDataManager.getNoLimit(mContext)<3) {
                    CarPoolDataManager.getIntance().setProcedingDriverItemPrev(new DriverItem(item.getStrTime(), item.getStrStartCode(), item.getStrEndCode(), Integer.parseInt(item.getStrSeat().substring(0, 1)), item.getRoad(), item.getRemark()));
                    Intent intent = new Intent(mContext, DeployAreaActivity.class);
                    // The type extra is 1 when UtilCarPool.isArea accepts the start code, and 2
                    // otherwise.
                    intent.putExtra("type", UtilCarPool.isArea(item.getStrStartCode()) ? 1 : 2);
                    mContext.startActivity(intent);
                }else{
                    // This branch runs when the limit has been reached, and the route is not
                    // stored.
                    CarPoolDialog cdialog = new CarPoolDialog(mContext);
                    cdialog.setType(CarPoolDialog.LIMIT);
                    cdialog.show();
                }
            }
        }
    };
}

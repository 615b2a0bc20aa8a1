/*
 * Shows areas as selectable item_driver_set rows and paints each row from its checked flag. A tap
 * on an unchecked row checks that row, unchecks every other row and records its title with
 * CarPoolDataManager.setWhere. The listener finds the item through the position stored in the row
 * tag, then redraws the whole list.
 */
package com.priterel.carpoold.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.priterel.carpoold.R;
import com.priterel.carpoold.items.DriverAreaitem;
import com.priterel.carpoold.services.CarPoolDataManager;

import java.util.ArrayList;

public class DriverDesAdapter extends BaseAdapter {

	Handler handler;

	// 출발지 도착지 List
	private ArrayList<DriverAreaitem> items = null;
	private LayoutInflater layoutInflater = null;
	private Context context;

	public DriverDesAdapter(Context context, ArrayList<DriverAreaitem> items) {
		this.context = context;
		this.items = items;
		this.layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setItem(ArrayList<DriverAreaitem> items) {
		this.items = items;
		this.notifyDataSetChanged();
	}

	public class ViewHolder {
		RelativeLayout ll_area;
		ImageView tg_area;
		TextView tv_area;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = new ViewHolder();
		int pos = position;

		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.item_driver_set, parent,
					false);

			holder.ll_area = (RelativeLayout) convertView.findViewById(R.id.ll_area);
			holder.tg_area = (ImageView) convertView.findViewById(R.id.tg_area);
			holder.tv_area = (TextView) convertView.findViewById(R.id.tv_area);

			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();

		DriverAreaitem item = items.get(position);


		// Both branches set the icon, text colour and background, so a recycled row never keeps
		// the look of its previous state.
		if (item.getIscheck()) {
			holder.tg_area.setBackgroundResource(R.drawable.choice_on);
			holder.tv_area.setTextColor(context.getResources().getColor(R.color.black));
			holder.ll_area
					.setBackgroundColor(context.getResources().getColor(R.color.white));
		} else {
			holder.tg_area.setBackgroundResource(R.drawable.choice_off);
			holder.tv_area.setTextColor(context.getResources().getColor(R.color.tx_sel));
			holder.ll_area
					.setBackgroundColor(context.getResources().getColor(R.color.bg_sel));
		}
		holder.tv_area.setText(item.getTitle());
		// The position tag is set again on every bind because the row view may be recycled for
		// another item.
		holder.ll_area.setTag(pos);
		holder.ll_area.setOnClickListener(set);

		return convertView;
	}

	// single choice: checking one area unchecks the others
	private View.OnClickListener set = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();

			// A tap on the row that is already checked changes nothing, so a choice cannot be
			// cleared by tapping it again.
			if(!items.get(position).getIscheck()) {
				for (int i = 0; i < items.size(); i++) {
					if(i == position){
						items.get(i).setIscheck(true);
						CarPoolDataManager.getIntance().setWhere(items.get(i).getTitle());
					} else {
						items.get(i).setIscheck(false);
					}
				}
			}
			notifyDataSetChanged();
		}
	};
}

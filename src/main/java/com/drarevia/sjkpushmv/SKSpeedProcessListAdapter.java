package com.drarevia.sjkpushmv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beltara.sjk.SKAppInfo;

import java.util.List;

/**
 * One row an app: its icon, its name and check_on or check_off after checked.
 */
public class SKSpeedProcessListAdapter extends BaseAdapter {
	private List<SKAppInfo> list;
	private LayoutInflater inflater;

	public SKSpeedProcessListAdapter(List<SKAppInfo> list, Context context) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	public void changeDataSet(List<SKAppInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Binds the row it is given, so the screen can redraw a clicked row in place.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.safelock_list_item, parent, false);
		}
		SKAppInfo appinfo = list.get(position);
		((ImageView) convertView.findViewById(R.id.item_icon)).setImageDrawable(appinfo.icon);
		((TextView) convertView.findViewById(R.id.item_name)).setText(appinfo.appName);
		((ImageView) convertView.findViewById(R.id.item_check))
				.setImageResource(appinfo.checked == 1 ? R.drawable.check_on : R.drawable.check_off);
		return convertView;
	}
}

package com.drarevia.sjkpushmv;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.beltara.sjk.SKAppInfo;

import java.util.List;

// PLACEHOLDER
public class SKSpeedProcessListAdapter extends BaseAdapter {
	private List<SKAppInfo> list;

	public SKSpeedProcessListAdapter(List<SKAppInfo> list, Context context) {
		this.list = list;
	}

	public void changeDataSet(List<SKAppInfo> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() { return list.size(); }
	public Object getItem(int position) { return list.get(position); }
	public long getItemId(int position) { return position; }
	public View getView(int position, View convertView, ViewGroup parent) { return convertView; }
}

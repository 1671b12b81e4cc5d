package com.drarevia.apps.page;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

// PLACEHOLDER
public abstract class AbstractPageableAdapter<T> extends BaseAdapter implements AbsListView.OnScrollListener {
	public AbstractPageableAdapter(ListView listView, Context context, int loadingViewResourceId,
			int reloadViewResourceId, AbstractDataLoaderHandler<T> handler) {
	}

	public int getCount() { return 0; }
	public Object getItem(int position) { return null; }
	public long getItemId(int position) { return position; }
	public void onScrollStateChanged(AbsListView view, int scrollState) { }
	public void onScroll(AbsListView view, int first, int visible, int total) { }
}

/*
 * Feeds an endless ListView. The constructor shows a loading footer and fetches page 1 on a
 * background thread, and the result is posted back to the constructing thread and appended to
 * items. The next page is requested when onScroll reports the last row visible. A failed load
 * swaps the loading footer for a retry footer that reloads the same page when tapped. A page
 * shorter than PAGE_SIZE removes the footer and leaves loading stopped. Because busy is read and
 * set only on the UI thread, at most one load runs at a time.
 */
package com.drarevia.apps.page;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractPageableAdapter<T> extends BaseAdapter implements
		AbsListView.OnScrollListener {

	private ListView listView;
	private View loadingView;
	private View reloadView;
	private AbstractDataLoaderHandler<T> handler;
	private List<T> items = new ArrayList<T>();
	/**
	 * Bound to the constructing thread, normally the UI thread, which therefore runs loaded().
	 */
	private Handler uiHandler = new Handler();
	/**
	 * Number of pages loaded so far; load() requests page + 1.
	 */
	private int page = 0;
	// 加载中, 失败待重试, 或已加载完
	private boolean busy = true;

	public AbstractPageableAdapter(ListView listView, Context context,
			int loadingViewResourceId, int reloadViewResourceId,
			AbstractDataLoaderHandler<T> handler) {
		this.listView = listView;
		this.handler = handler;
		LayoutInflater inflater = LayoutInflater.from(context);
		// The list is passed as parent only for layout parameters; the footers are added and
		// removed explicitly.
		loadingView = inflater.inflate(loadingViewResourceId, listView, false);
		reloadView = inflater.inflate(reloadViewResourceId, listView, false);
		reloadView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// page advances only on success, so this retries the page that failed.
				AbstractPageableAdapter.this.listView.removeFooterView(reloadView);
				AbstractPageableAdapter.this.listView.addFooterView(loadingView);
				load();
			}
		});
		listView.addFooterView(loadingView);
		load();
	}

	private void load() {
		new Thread() {
			@Override
			public void run() {
				// An exception leaves list null, and a handler that returns null is treated the
				// same way: as a failure in loaded().
				List<T> list = null;
				try {
					list = handler.loadPage(page + 1);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				final List<T> result = list;
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						loaded(result);
					}
				});
			}
		}.start();
	}

	private void loaded(List<T> list) {
		if (list == null) {
			listView.removeFooterView(loadingView);
			listView.addFooterView(reloadView);
			return;
		}
		page++;
		items.addAll(list);
		// With PAGE_SIZE 10, a page of 10 sets busy false and allows the next load. A page of 7 is
		// the last: the footer goes and busy stays true.
		if (list.size() < AbstractDataLoaderHandler.PAGE_SIZE)
			listView.removeFooterView(loadingView);
		else
			busy = false;
		notifyDataSetChanged();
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
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Because the footer counts in totalItemCount, this holds once the footer row is on
		// screen.
		if (!busy && firstVisibleItem + visibleItemCount >= totalItemCount) {
			busy = true;
			load();
		}
	}
}

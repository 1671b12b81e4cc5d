package com.drarevia.apps.page;

import android.content.Context;

import com.drarevia.apps.bean.CommentBean;

import java.util.List;

// PLACEHOLDER
public class CommentDataLoaderHandler extends AbstractDataLoaderHandler<CommentBean> {
	public CommentDataLoaderHandler(Context context, int softId) {
	}

	public List<CommentBean> loadPage(int page) throws Exception {
		return null;
	}
}

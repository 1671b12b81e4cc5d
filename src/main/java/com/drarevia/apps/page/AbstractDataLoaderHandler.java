package com.drarevia.apps.page;

import java.util.List;

public abstract class AbstractDataLoaderHandler<T> {

	public static final int PAGE_SIZE = 10;

	// 在后台线程中调用, 加载第 page 页(从1开始), 最多 PAGE_SIZE 条
	public abstract List<T> loadPage(int page) throws Exception;
}

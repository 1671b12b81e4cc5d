package com.drarevia.apps.page;

import java.util.List;

// PLACEHOLDER
public abstract class AbstractDataLoaderHandler<T> {
	public abstract List<T> loadPage(int page) throws Exception;
}

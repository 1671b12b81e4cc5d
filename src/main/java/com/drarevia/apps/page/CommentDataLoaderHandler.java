/*
 * Loads one page of comments for a softId. It posts form fields through ServerAdapter, checks the
 * result flag, and turns each element of data into a CommentBean.
 */
package com.drarevia.apps.page;

import android.content.Context;

import com.drarevia.apps.bean.CommentBean;
import com.drarevia.apps.util.ServerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class CommentDataLoaderHandler extends
		AbstractDataLoaderHandler<CommentBean> {

	private int softId;

	/**
	 * The context is not kept; only softId is.
	 */
	public CommentDataLoaderHandler(Context context, int softId) {
		this.softId = softId;
	}

	@Override
	public List<CommentBean> loadPage(int page) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", "13"));
		params.add(new BasicNameValuePair("softId", String.valueOf(softId)));
		params.add(new BasicNameValuePair("page", String.valueOf(page)));
		params.add(new BasicNameValuePair("size", String.valueOf(PAGE_SIZE)));
		// ServerAdapter swaps in another host when the market.server system property is set.
		JSONObject obj = new JSONObject(ServerAdapter.invokeServer(params,
				"http://client.market.example:8080/server/market"));
		// A result of 0 is a server error; throwing here makes the adapter show its retry footer.
		if (obj.getInt("result") == 0)
			throw new Exception(obj.getString("msg"));
		JSONArray data = obj.getJSONArray("data");
		List<CommentBean> rval = new ArrayList<CommentBean>();
		// A missing field makes getString or getInt throw, which fails the whole page.
		for (int i = 0; i < data.length(); i++) {
			JSONObject item = data.getJSONObject(i);
			CommentBean bean = new CommentBean();
			bean.niceName = item.getString("niceName");
			bean.info = item.getString("info");
			bean.time = item.getString("time");
			bean.score = item.getInt("score");
			rval.add(bean);
		}
		return rval;
	}
}

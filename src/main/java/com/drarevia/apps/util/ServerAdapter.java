package com.drarevia.apps.util;

import org.apache.http.NameValuePair;

import java.util.List;

// PLACEHOLDER
public class ServerAdapter {
	public static String invokeServer(List<NameValuePair> params, String url) throws Exception {
		throw new Exception("not yet");
	}
}

/*
 * One comment entry, filled from an element of the server's JSON data.
 */
package com.drarevia.apps.bean;

public class CommentBean {
	public String niceName;
	public String info;
	public String time;
	public int score;
}

/*
 * Shows a paged list of comments for one piece of software and lets the user post a rated comment
 * or request its download. The softId, userId and name come from the launching intent, and softId
 * drives both the comment loader and the server requests. Posting and downloading run on
 * background threads and report back through the shared handler by message code: 0 for a server
 * message, 1 for a posted comment, 2 for a ready download path, 3 for a download error. The single
 * dialog field holds the progress dialog that showDialog opened and that the handler dismisses. A
 * ready download path is passed to DownloadService before the activity finishes with
 * RESULT_FIRST_USER.
 */
package com.drarevia.sjkpushmv;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.drarevia.apps.bean.CommentBean;
import com.drarevia.apps.page.AbstractDataLoaderHandler;
import com.drarevia.apps.page.AbstractPageableAdapter;
import com.drarevia.apps.page.CommentDataLoaderHandler;
import com.drarevia.apps.sjkservice.DownloadService;
import com.drarevia.apps.util.MarketUtils;
import com.drarevia.apps.util.ServerAdapter;
import com.beltara.sjk.SKUtility;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ActivityCommentList extends Activity implements View.OnClickListener {

	private Button btnComment;
	private Button btnDownload;
	private ImageButton btnBack;
	private int softId;
	private int userId;
	private String name;
	private ProgressDialog dialog;
	private CommentDataLoaderHandler commentHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_comment_list);

		name = getIntent().getStringExtra("name");
		softId = getIntent().getIntExtra("softId", 0);
		// This is 0 when absent, and comment() then leaves out the userId parameter.
		userId = getIntent().getIntExtra("userId", 0);

		((TextView) findViewById(R.id.title)).setText(name);

		this.btnComment = (Button) this.findViewById(R.id.btn_comment);
		this.btnComment.setOnClickListener(this);
		this.btnDownload = (Button) this.findViewById(R.id.btn_download);
		this.btnDownload.setOnClickListener(this);
		this.btnBack = (ImageButton) this.findViewById(R.id.btn_back);
		this.btnBack.setOnClickListener(this);

		// Of the two sections in the shared layout, only the comment section is shown.
		this.findViewById(R.id.download).setVisibility(View.GONE);
		this.findViewById(R.id.comment).setVisibility(View.VISIBLE);

		ListView listView = (ListView) this.findViewById(R.id.list);
		// The loader fetches comment pages for softId. The adapter uses the loading and reloading
		// layouts and is also set as the list's scroll listener.
		commentHandler = new CommentDataLoaderHandler(this, softId);
		PageableAdapter adapter = new PageableAdapter(listView, this,
				R.layout.loading, R.layout.reloading, commentHandler);
		listView.setAdapter(adapter);
		listView.setSelector(R.drawable.list_selector_background);
		listView.setOnScrollListener(adapter);

		// The activity is registered here and removed again in onKeyDown when Back is pressed.
		SKUtility.AddGlobalActivity(this);
	}

	@Override
	public void onClick(View v) {
		if (v == this.btnComment) {
			LayoutInflater layoutInflater = LayoutInflater.from(this);
			View view = layoutInflater.inflate(R.layout.dl_comment_info, null);
			final EditText txtMessage = (EditText) view
					.findViewById(R.id.message);
			final RatingBar ratAvg = (RatingBar) view.findViewById(R.id.avg);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("发表评论");
			builder.setView(view);
			builder.setPositiveButton("提交",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String message = txtMessage.getText().toString()
									.trim();
							int avg = (int) ratAvg.getRating();
							// The rating is truncated to an int, so anything below one star is
							// rejected before the message is checked, and e.g. 3.5 is sent as 3.
							if (avg == 0) {
								Toast.makeText(ActivityCommentList.this, "请选择评分等级",
										Toast.LENGTH_SHORT).show();
							} else if (message.equals("")) {
								Toast.makeText(ActivityCommentList.this, "请输入评论信息",
										Toast.LENGTH_SHORT).show();
							} else {
								comment(message, avg);
								// The dialog closes only on valid input. Invalid input leaves it
								// open because its button handler is replaced below.
								dialog.dismiss();
							}
						}
					});
			AlertDialog dialog = builder.create();
			// 替换按钮处理器，点击按钮后对话框不会自动关闭
			try {
				// Reflection reaches the dialog's internal controller and swaps its handler, so
				// button clicks run the listener without the framework's automatic dismiss. If a
				// field is not found, the exception is printed and the dialog keeps its default
				// behaviour of closing on every click.
				Field field = dialog.getClass().getDeclaredField("mAlert");
				field.setAccessible(true);
				Object obj = field.get(dialog);

				field = obj.getClass().getDeclaredField("mHandler");
				field.setAccessible(true);
				field.set(obj, new ButtonHandler(dialog));
			} catch (Exception e) {
				e.printStackTrace();
			}
			dialog.show();
		} else if (v == this.btnBack) {
			this.finish();
		} else if (v == this.btnDownload) {
			// The tag "1" is set by the handler once a download has started and blocks a second
			// request; a missing SD card blocks it too.
			if ("1".equals(v.getTag()))
				Toast.makeText(this, "下载中,请不要重复操作", Toast.LENGTH_SHORT).show();
			else if (!MarketUtils.checkSDCard())
				Toast.makeText(this, "没有发现SD卡", Toast.LENGTH_SHORT).show();
			else
				download();
		}
	}

	/**
	 * Handles the dialog's button messages by calling only the listener carried in msg.obj, with
	 * the dialog and the button code. Dismissal is left to that listener.
	 */
	class ButtonHandler extends Handler {
		// 只调用按钮的点击回调，不关闭对话框
		private WeakReference<DialogInterface> mDialog;

		public ButtonHandler(DialogInterface dialog) {
			// The dialog is held weakly so this handler, attached to the dialog's controller, does
			// not keep it reachable. As a result, get() may return null.
			mDialog = new WeakReference<DialogInterface>(dialog);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DialogInterface.BUTTON_POSITIVE:
			case DialogInterface.BUTTON_NEGATIVE:
			case DialogInterface.BUTTON_NEUTRAL:
				((DialogInterface.OnClickListener) msg.obj).onClick(
						mDialog.get(), msg.what);
				break;
			}
		}
	}

	/**
	 * Sends a type 12 request with softId, the rating, the message and userId if it is known. A
	 * result of 0 means the server refused, and its "msg" is shown. Any other result counts as
	 * success, which is code 1 and closes the activity. Network or JSON errors send code 0 with a
	 * generic failure text.
	 */
	private void comment(final String message, final int avg) {
		// The progress dialog must exist before the thread starts, because the handler dismisses
		// the dialog field set here.
		showDialog(null, "提交中...", null, null, false, null, null);
		new Thread() {
			@Override
			public void run() {
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("type", "12"));
					if (userId != 0)
						params.add(new BasicNameValuePair("userId", String
								.valueOf(userId)));
					params.add(new BasicNameValuePair("softId", String
							.valueOf(softId)));
					params.add(new BasicNameValuePair("avg", String
							.valueOf(avg)));
					params.add(new BasicNameValuePair("message", message));
					String data = ServerAdapter.invokeServer(params,
							"http://client.market.example:8080/server/market");
					JSONObject obj = new JSONObject(data);
					int result = obj.getInt("result");
					if (result == 0) {
						ActivityCommentList.this.handler
								.sendMessage(ActivityCommentList.this.handler
										.obtainMessage(0, obj.getString("msg")));
					} else {
						ActivityCommentList.this.handler
								.sendMessage(ActivityCommentList.this.handler
										.obtainMessage(1));
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					ActivityCommentList.this.handler
							.sendMessage(ActivityCommentList.this.handler
									.obtainMessage(0, "评论失败,请稍后再试"));
				}
			}
		}.start();
	}

	/**
	 * Created on the main thread, so it runs there and can touch views. It dismisses the current
	 * progress dialog for every message before acting on the code.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			dialog.dismiss();
			if (msg.what == 0) {
				dialog.dismiss();
				Toast.makeText(ActivityCommentList.this, msg.obj.toString(),
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 1) {
				Toast.makeText(ActivityCommentList.this, "评论成功",
						Toast.LENGTH_SHORT).show();
				dialog.dismiss();
				finish();
			} else if (msg.what == 2) {
				dialog.dismiss();
				// Tag "1" makes further download clicks show the duplicate-request warning.
				btnDownload.setTag("1");
				btnDownload.setText("下载中");
				String path = msg.obj.toString();
				// 传送下载
				Intent i = new Intent(getBaseContext(), DownloadService.class);
				i.putExtra("path", path);
				i.putExtra("softId", softId);
				i.putExtra("name", name);
				startService(i);
				// RESULT_FIRST_USER lets the caller tell a started download apart from a plain
				// close.
				setResult(Activity.RESULT_FIRST_USER);
				finish();
			} else if (msg.what == 3) {
				if (dialog != null)
					dialog.dismiss();
				Toast.makeText(ActivityCommentList.this, "下载出错,请稍后再试",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Only the title, content and cancelable flag are used; the button texts and listeners are
	 * ignored. Each call replaces the dialog field, so the handler dismisses the most recent
	 * dialog.
	 */
	public void showDialog(String title, String content, String btnOkValue,
			String btnNoValue, boolean cancelable,
			DialogInterface.OnCancelListener onCancelListener, View.OnClickListener onClickListener) {
		dialog = new ProgressDialog(this);
		dialog.setTitle(title);
		dialog.setMessage(content);
		dialog.setCancelable(cancelable);
		dialog.show();
	}

	/**
	 * Asks the server (type 14) for the package path. A result of 0 shows the server's "msg".
	 * Otherwise the "data" string is sent as code 2, which starts DownloadService. Any failure
	 * sends code 3.
	 */
	private void download() {
		showDialog(null, "请求中...", null, null, false, null, null);
		new Thread() {
			@Override
			public void run() {
				try {
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("type", "14"));
					params.add(new BasicNameValuePair("softId", String
							.valueOf(softId)));
					String data = ServerAdapter.invokeServer(params,
							"http://client.market.example:8080/server/market");
					JSONObject obj = new JSONObject(data);
					int result = obj.getInt("result");
					if (result == 0) {
						handler.sendMessage(handler.obtainMessage(0, obj.getString("msg")));
					} else {
						String path = obj.getString("data");
						// 下载安装包
						Message msg = new Message();
						msg.what = 2;
						msg.obj = path;
						handler.sendMessage(msg);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					handler.sendMessage(handler.obtainMessage(3));
				}
			}
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean rval = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back removes the activity from the SKUtility list it joined in onCreate, then
			// finishes it and consumes the key.
			SKUtility.RemoveGlobalActivity(this);
			this.finish();
			rval = true;
		} else
			rval = super.onKeyDown(keyCode, event);
		return rval;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Starts the analytics session for this screen; onPause ends it.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private class PageableAdapter extends
			AbstractPageableAdapter<CommentBean> {

		public PageableAdapter(ListView listView, Context context,
				int loadingViewResourceId, int reloadViewResourceId,
				AbstractDataLoaderHandler<CommentBean> handler) {
			super(listView, context, loadingViewResourceId,
					reloadViewResourceId, handler);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows reuse their inflated layout, and only the texts and the image are
			// reset for the new item.
			if (convertView == null) {
				convertView = ActivityCommentList.this.getLayoutInflater()
						.inflate(R.layout.it_comment, parent, false);
			}
			TextView txtNiceName = (TextView) convertView
					.findViewById(R.id.niceName);
			TextView txtInfo = (TextView) convertView
					.findViewById(R.id.info);
			TextView txtTime = (TextView) convertView
					.findViewById(R.id.time);
			ImageView imgScore = (ImageView) convertView
					.findViewById(R.id.score);
			CommentBean commentBean = (CommentBean) this.getItem(position);
			txtNiceName.setText(commentBean.niceName);
			txtInfo.setText(commentBean.info);
			txtTime.setText(commentBean.time);
			// A score from 0 to 5 picks the matching rating image. Anything else, including
			// negatives, shows the 5 image.
			switch (commentBean.score) {
			case 0:
				imgScore.setImageResource(R.drawable.rating_0);
				break;
			case 1:
				imgScore.setImageResource(R.drawable.rating_1);
				break;
			case 2:
				imgScore.setImageResource(R.drawable.rating_2);
				break;
			case 3:
				imgScore.setImageResource(R.drawable.rating_3);
				break;
			case 4:
				imgScore.setImageResource(R.drawable.rating_4);
				break;
			case 5:
				imgScore.setImageResource(R.drawable.rating_5);
				break;
			default:
				imgScore.setImageResource(R.drawable.rating_5);
				break;
			}
			return convertView;
		}
	}
}

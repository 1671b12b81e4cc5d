/*
 * Shows the device's installed user and system apps in a checkable list and lets the user lock or
 * unlock them. A background thread loads both source lists, and the main-thread handler then
 * splits every app by whether the database reports an enabled lock record. Locking a selection
 * takes one of two paths. It either hands the checked apps to a first-time setup screen through
 * SKUtility.global_list, or it copies the password fields of an existing type-3 record onto each
 * checked app. Unlocking checks a typed password or a drawn pattern against each checked locked
 * app and clears its enabled flag. A name search narrows the derived lists until an empty query, a
 * match-less search or a later action rebuilds them with showAllList.
 */
package com.drarevia.sjkpushmv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beltara.sjk.SKAppInfo;
import com.beltara.sjk.SKSettingData;
import com.beltara.sjk.SKUtility;
import com.sjkongdb.SKDBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Lock manager with three tabs selected by lockmode_flag. Tab 0 lists unlocked apps from
 * list_user, tab 1 lists unlocked apps from list_system, and tab 2 lists locked apps from both.
 * The derived lists hold the same SKAppInfo objects as the source lists, so a checked flag (0 or
 * 1) set in one list shows in the other.
 */
public class SKSafelockPicMediaActivity extends Activity implements View.OnClickListener {

	private ListView mListView = null;
	private Button btnAction = null;
	private ImageButton btnBack = null;
	/**
	 * Most tab switches, select-all toggles and lock or unlock results replace this with a new
	 * adapter instead of updating it. Searches swap its data with changeDataSet.
	 */
	private SKSpeedProcessListAdapter adapter = null;

	private LinearLayout linear_item_sel = null;
	private LinearLayout linear_item_selNew = null;
	private ImageView image_sel = null;
	private ImageView image_selNew = null;
	private EditText searchSoftWareName;
	/**
	 * Reassigned every time a password dialog opens, so ButtonOnOperation(3) reads whichever
	 * dialog opened most recently.
	 */
	private EditText mEditTextPassword;
	private LinearLayout linear_btn_1 = null;
	private LinearLayout linear_btn_2 = null;
	private LinearLayout linear_btn_3 = null;
	private Button searchSoftWareBtn = null;
	private LinearLayout loading = null;
	private LinearLayout linearlayoutlistview = null;
	private Handler handler;
	private Button btnShare = null;
	private Button btnModify = null;
	private TextView forgetPassword = null;
	private TextView unlockPassword1 = null;

	private LinearLayout linear_item_1 = null;
	private LinearLayout linear_item_2 = null;
	private LinearLayout linear_item_3 = null;

	private TextView text_1;
	private TextView text_2;
	private TextView text_3;
	private ImageView image_net;

	/**
	 * list_user and list_system are the source lists. The four derived lists are rebuilt from them
	 * by initData and showAllList, using CheckSafeLockMessagePasswordEnabled to decide which side
	 * each app goes to.
	 */
	private List<SKAppInfo> list_user = null;// 用户软件
	private List<SKAppInfo> list_unlock_user = null;// 未加密的用户软件
	private List<SKAppInfo> list_system = null;// 系统软件
	private List<SKAppInfo> list_unlock_system = null;// 未加密的系统软件
	private List<SKAppInfo> list_unlock_app = null;// 图片和视频软件
	private List<SKAppInfo> list_locked = null;// 已加密的软件
	private LinearLayout unlockTitle;
	private LinearLayout searchTitle;
	private SKDBHelper mDataBase = null;

	private Thread clockThread;

	private int action_flag;

	/**
	 * Number of checked apps found by the most recent lock or unlock scan. Each action resets it
	 * to 0 before counting.
	 */
	int close_count = 0;
	int close_bytes = 0;
	/**
	 * Read from the "tab_index" intent extra, which defaults to -1 when absent. It is only passed
	 * on to the screens started from here.
	 */
	private int mTabIndex = 0;
	/**
	 * From the "tab_first" extra, default -1. A value of 1 sends the lock action to the first-time
	 * setup screen. It is set to 1 again once unlocking leaves no locked apps.
	 */
	private int mTabFirst = 0;
	/**
	 * Select-all state (0 or 1) shared by both select-all controls. Tab switches reset it, and so
	 * does unchecking any single row.
	 */
	private int allsel_flag = 0;
	private int lockmode_flag = 0;// 0表示用户软件的管理
	/**
	 * Set only by OpenDialogUnlockPasswordOld, so that onPause can cancel that dialog.
	 */
	private AlertDialog unlock_dlg = null;

	/**
	 * Assigned when the pattern dialog opens. ButtonOnOperation(4) reads the drawn pattern from
	 * it.
	 */
	private NinePointLineView nine;

	/**
	 * Wires every listener, keeps the controls disabled and starts the background load. The lists
	 * and mDataBase do not exist until the handler runs initData.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_pic_media);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		unlockTitle = (LinearLayout) findViewById(R.id.LinearLayoutListViewTitle1);
		searchTitle = (LinearLayout) findViewById(R.id.LinearLayoutListViewTitle2);
		forgetPassword = (TextView) findViewById(R.id.forget_password);
		unlockPassword1 = (TextView) findViewById(R.id.unlock_password1);
		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnShare = (Button) findViewById(R.id.btn_share);
		searchSoftWareName = (EditText) findViewById(R.id.textViewSpeedProcessCount);
		// Runs the search on every keystroke, with the same partitioning as the search button but
		// without its notices.
		searchSoftWareName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				List<SKAppInfo> list = null;
				// An empty query restores the full partition for the current tab. Execution does
				// not return here, so the name lookup below still runs with the empty string.
				if (searchSoftWareName.getText().toString().trim().equals("")) {
					showAllList();
					if (lockmode_flag == 0) {
						adapter.changeDataSet(list_unlock_user);
					} else if (lockmode_flag == 1) {
						adapter.changeDataSet(list_unlock_system);
					} else {
						adapter.changeDataSet(list_locked);
					}
				}

				// Only tabs 0 and 1 look up by name. On tab 2 the list stays null, so the block
				// below is skipped.
				if (lockmode_flag == 0) {
					list = SKUtility.GetUserAppsListByName(
							SKSafelockPicMediaActivity.this,
							searchSoftWareName.getText().toString().trim());
				} else if (lockmode_flag == 1) {
					list = SKUtility.GetSystemAppsListByName(
							SKSafelockPicMediaActivity.this,
							searchSoftWareName.getText().toString().trim());
				}
				// The derived lists are refilled from the matches alone. For example, 3 matching
				// user apps with 1 locked give list_locked size 1, list_unlock_user size 2 and
				// list_unlock_system size 0.
				if (list != null) {
					list_locked.clear();
					list_unlock_user.clear();
					list_unlock_system.clear();
					for (int i = 0; i < list.size(); i++) {
						SKAppInfo appinfo = list.get(i);
						// Each keystroke clears the checked flag of every matched app, so a
						// selection does not survive a change to the query.
						appinfo.checked = 0;

						if (mDataBase.CheckSafeLockMessagePasswordEnabled(appinfo.packageName)) {
							list_locked.add(appinfo);
							if (lockmode_flag == 2)
								adapter.changeDataSet(list_locked);
						} else {
							if (lockmode_flag == 0) {
								list_unlock_user.add(appinfo);
								adapter.changeDataSet(list_unlock_user);
							}

							if (lockmode_flag == 1) {
								list_unlock_system.add(appinfo);
								adapter.changeDataSet(list_unlock_system);
							}
						}
					}
					// When no match falls on the current tab, the full partition is restored
					// instead of leaving that tab's list empty.
					if (list_unlock_user.size() == 0 && lockmode_flag == 0) {
						showAllList();
						adapter.changeDataSet(list_unlock_user);
					} else if (list_unlock_system.size() == 0
							&& lockmode_flag == 1) {
						showAllList();
						adapter.changeDataSet(list_unlock_system);
					} else if (list_locked.size() == 0 && lockmode_flag == 2) {
						showAllList();
						adapter.changeDataSet(list_locked);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		linear_item_selNew = (LinearLayout) findViewById(R.id.selbtn_33);
		linear_item_sel = (LinearLayout) findViewById(R.id.selbtn_3);
		image_sel = (ImageView) findViewById(R.id.sel_selall);
		image_selNew = (ImageView) findViewById(R.id.sel_selall3);
		linear_btn_3 = (LinearLayout) findViewById(R.id.taskbtn_3);
		linear_btn_1 = (LinearLayout) findViewById(R.id.taskbtn_1);
		linear_btn_2 = (LinearLayout) findViewById(R.id.taskbtn_2);
		searchSoftWareBtn = (Button) findViewById(R.id.software_search_btn);
		this.findViewById(R.id.text_taskall).setOnClickListener(this);
		linearlayoutlistview = (LinearLayout) findViewById(R.id.LinearLayoutListView);
		loading = (LinearLayout) findViewById(R.id.loading);

		searchSoftWareBtn.setOnClickListener(this);
		btnShare.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		forgetPassword.setOnClickListener(this);
		unlockPassword1.setOnClickListener(this);
		linear_item_sel.setOnClickListener(this);
		linear_item_selNew.setOnClickListener(this);
		linear_btn_1.setOnClickListener(this);
		linear_btn_2.setOnClickListener(this);
		linear_btn_3.setOnClickListener(this);
		// Every handler below dereferences the derived lists. Those lists are null until initData
		// runs, so the controls stay disabled until the load finishes.
		setControlsClickable(false);

		close_count = 0;
		action_flag = 0;
		// lockmode_flag was just set to 0, so the check below highlights tab 1 in white and greys
		// tab 2 with 0xffd8d8d8.
		lockmode_flag = 0;

		if (lockmode_flag == 0) {

			linear_btn_1.setBackgroundColor(Color.WHITE);
			linear_btn_2.setBackgroundColor(0xffd8d8d8);
		} else {

			linear_btn_1.setBackgroundColor(0xffd8d8d8);
			linear_btn_2.setBackgroundColor(Color.WHITE);
		}
		mListView = (ListView) findViewById(R.id.ListViewSpeedList);
		// Created on the main thread, so handleMessage runs on the UI thread where initData
		// touches views. Only what == 0 hides the loading panel.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					loading.setVisibility(View.GONE);
				}
				linearlayoutlistview.setVisibility(View.VISIBLE);
				initData();

				// Re-enabled only after initData has built the lists and the adapter.
				setControlsClickable(true);
				super.handleMessage(msg);
			};
		};
		// Loads both source lists off the UI thread, then signals the handler.
		new Thread() {
			public void run() {
				list_user = SKUtility
						.GetAllUserAppsList(SKSafelockPicMediaActivity.this);
				list_system = SKUtility
						.GetAllSystemAppsList(SKSafelockPicMediaActivity.this);
				// Sent only after both fields are assigned, so initData reads both source lists.
				handler.sendEmptyMessage(0);
			};
		}.start();

	}

	/**
	 * Covers the tab buttons, the search button, the search title and the search field. The
	 * select-all and lock controls are not toggled.
	 */
	private void setControlsClickable(boolean clickable) {
		searchSoftWareBtn.setClickable(clickable);
		searchTitle.setClickable(clickable);
		linear_btn_1.setClickable(clickable);
		linear_btn_2.setClickable(clickable);
		linear_btn_3.setClickable(clickable);
		searchSoftWareName.setEnabled(clickable);
	}

	/**
	 * Splits every source app into exactly one of list_locked or its tab's unlock list, and clears
	 * all checks. The adapter starts on list_unlock_user, matching lockmode_flag 0.
	 */
	private void initData() {
		// This helper serves every later lock check and update in the activity.
		mDataBase = new SKDBHelper(SKSafelockPicMediaActivity.this);
		list_unlock_system = new ArrayList<SKAppInfo>();
		list_unlock_user = new ArrayList<SKAppInfo>();
		list_locked = new ArrayList<SKAppInfo>();

		// Example: user apps A (locked) and B give list_locked [A] and list_unlock_user [B].
		// System apps are appended to list_locked after the user apps.
		for (int i = 0; i < list_user.size(); i++) {
			SKAppInfo appinfo = list_user.get(i);
			appinfo.checked = 0;

			if (mDataBase.CheckSafeLockMessagePasswordEnabled(appinfo.packageName)) {
				list_locked.add(appinfo);
			} else {
				list_unlock_user.add(appinfo);
			}
		}

		for (int i = 0; i < list_system.size(); i++) {
			SKAppInfo appinfo = list_system.get(i);
			appinfo.checked = 0;

			if (mDataBase.CheckSafeLockMessagePasswordEnabled(appinfo.packageName)) {
				list_locked.add(appinfo);
			} else {
				list_unlock_system.add(appinfo);
			}
		}
		adapter = new SKSpeedProcessListAdapter(list_unlock_user,
				SKSafelockPicMediaActivity.this);
		mListView.setAdapter(adapter);

		// Both default to -1 when the intent lacks the extra.
		mTabIndex = getIntent().getIntExtra("tab_index", -1);
		mTabFirst = getIntent().getIntExtra("tab_first", -1);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the current tab's list directly, so the adapter must be
				// showing that same list.
				if (lockmode_flag == 0) {
					SKAppInfo appinfo = list_unlock_user.get(position);
					if (appinfo.checked == 0) {
						appinfo.checked = 1;
					} else {
						appinfo.checked = 0;
						// Unchecking a row clears the select-all state so the next select-all
						// click selects everything. Checking a row never sets it.
						allsel_flag = 0;
						image_sel.setImageResource(R.drawable.check_off);
					}
				} else if (lockmode_flag == 1) {
					SKAppInfo appinfo = list_unlock_system.get(position);
					if (appinfo.checked == 0) {
						appinfo.checked = 1;
					} else {
						appinfo.checked = 0;
						allsel_flag = 0;
						image_sel.setImageResource(R.drawable.check_off);
					}
				} else {
					SKAppInfo appinfo = list_locked.get(position);
					if (appinfo.checked == 0) {
						appinfo.checked = 1;
					} else {
						appinfo.checked = 0;
						allsel_flag = 0;
						// Tab 2 resets the second select-all icon, image_selNew, instead of
						// image_sel.
						image_selNew.setImageResource(R.drawable.check_off);
					}
				}
				// Hands the clicked row's own view back to getView so the row reflects the new
				// checked value without replacing the adapter.
				adapter.getView(position, view, parent);
			}
		});
		// BackToParentActivity removes this registration again.
		SKUtility.AddGlobalActivity(this);

	}

	/**
	 * Repeats initData's partition but clears and refills the existing list objects, so an adapter
	 * already holding one of them sees the new contents. The adapter itself is not touched, and
	 * every checked flag is reset.
	 */
	private void showAllList() {
		list_locked.clear();
		list_unlock_system.clear();
		list_unlock_user.clear();
		for (int i = 0; i < list_user.size(); i++) {
			SKAppInfo appinfo = list_user.get(i);
			appinfo.checked = 0;
			if (mDataBase.CheckSafeLockMessagePasswordEnabled(appinfo.packageName)) {
				list_locked.add(appinfo);
			} else {
				list_unlock_user.add(appinfo);
			}
		}

		for (int i = 0; i < list_system.size(); i++) {
			SKAppInfo appinfo = list_system.get(i);
			appinfo.checked = 0;
			if (mDataBase.CheckSafeLockMessagePasswordEnabled(appinfo.packageName)) {
				list_locked.add(appinfo);
			} else {
				list_unlock_system.add(appinfo);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and routed to BackToParentActivity, which opens MainActivity
		// instead of only finishing.
		boolean v = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BackToParentActivity();
			v = true;
		} else {
			v = super.onKeyDown(keyCode, event);
		}
		return v;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back: {
			BackToParentActivity();
			break;
		}

		case R.id.btn_share: {
			// Tabs 0 and 1 lock the checked unlocked apps, and tab 2 unlocks the checked locked
			// apps.
			if (lockmode_flag == 0) {
				// mTabFirst 1 means a first-time setup, so the selection is collected into
				// global_list for SKSafelockLockFirstActivity.
				if (mTabFirst == 1) {
					if (SKUtility.global_list == null) {
						SKUtility.global_list = new ArrayList<SKAppInfo>();
					}
					SKUtility.global_list.clear();
					close_count = 0;
					for (int i = 0; i < list_unlock_user.size(); i++) {
						SKAppInfo appinfo = list_unlock_user.get(i);
						if (appinfo.checked == 1) {
							SKUtility.global_list.add(appinfo);
							close_count = close_count + 1;
						}
					}
					// With no row checked, a notice is shown and nothing is started.
					if (close_count <= 0) {
						OpenNoticeDialogMenu("您还未选择要加密的软件", 0);
						return;
					}
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("tab_index", mTabIndex);
					bundle.putInt("tab_first", mTabFirst);
					intent.putExtras(bundle);
					intent.setClass(SKSafelockPicMediaActivity.this,
							SKSafelockLockFirstActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
					// Finished so that leaving the setup screen does not come back to this one.
					finish();
				} else {
					close_count = 0;
					for (int i = 0; i < list_unlock_user.size(); i++) {
						SKAppInfo appinfo = list_unlock_user.get(i);
						if (appinfo.checked == 1) {
							SKUtility.global_list = new ArrayList<SKAppInfo>();
							SKUtility.global_list.add(appinfo);
							close_count = close_count + 1;
						}
					}
					if (close_count == 0) {
						OpenNoticeDialogMenu("您还未选择要加密的软件", 0);
					} else {
						SKDBHelper db = new SKDBHelper(
								SKSafelockPicMediaActivity.this);
						// Marks a fixed package's record as enabled before the existing password
						// is copied.
						db.UpdateSafeLockMessageEnable(
								"com.cooliris.media", 1,
								System.currentTimeMillis());
						// Columns 3 to 6 of the first enabled type-3 record hold the password, the
						// question flag, the question and the answer. Each checked app gets a
						// record with those same values.
						Cursor mCursor = mDataBase
								.SelectSafelockListRecordEnabledByType(3);
						if (mCursor != null && mCursor.getCount() > 0) {
							mCursor.moveToFirst();
							String passwd = mCursor.getString(3);
							int enable_question = mCursor.getInt(4);
							String question = mCursor.getString(5);
							String answer = mCursor.getString(6);
							for (int i = 0; i < list_unlock_user.size(); i++) {
								SKAppInfo appinfo = list_unlock_user.get(i);
								if (appinfo.checked == 1) {
									mDataBase
											.UpdateorInsertSafeLockMessagePassword(
													appinfo.packageName,
													passwd, 3,
													enable_question, question,
													answer,
													System.currentTimeMillis());
								}
							}
							SKUtility
									.GetAllAppsList(SKSafelockPicMediaActivity.this);
							// Repartitions so the newly locked apps move into list_locked, then
							// rebuilds the adapter over tab 0's list.
							showAllList();
							adapter = new SKSpeedProcessListAdapter(
									list_unlock_user,
									SKSafelockPicMediaActivity.this);
							mListView.setAdapter(adapter);
							OpenNoticeDialogMenu("加密成功！", 0);
						} else {
							OpenNoticeDialogMenu("加密失败！", 0);
						}
						if (mCursor != null)
							mCursor.close();

					}

				}
			} else if (lockmode_flag == 1) {
				// Same flow as tab 0, using the list_system side.
				if (mTabFirst == 1) {
					if (SKUtility.global_list == null) {
						SKUtility.global_list = new ArrayList<SKAppInfo>();
					}
					SKUtility.global_list.clear();
					close_count = 0;
					for (int i = 0; i < list_unlock_system.size(); i++) {
						SKAppInfo appinfo = list_unlock_system.get(i);
						if (appinfo.checked == 1) {
							SKUtility.global_list.add(appinfo);
							close_count = close_count + 1;
						}
					}
					if (close_count <= 0) {
						OpenNoticeDialogMenu("您还未选择要加密的软件", 0);
						return;
					}
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putInt("tab_index", mTabIndex);
					bundle.putInt("tab_first", mTabFirst);
					intent.putExtras(bundle);
					intent.setClass(SKSafelockPicMediaActivity.this,
							SKSafelockLockFirstActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
					finish();
				} else {
					close_count = 0;
					for (int i = 0; i < list_unlock_system.size(); i++) {
						SKAppInfo appinfo = list_unlock_system.get(i);
						if (appinfo.checked == 1) {
							SKUtility.global_list = new ArrayList<SKAppInfo>();
							SKUtility.global_list.add(appinfo);
							close_count = close_count + 1;
						}
					}
					if (close_count == 0) {
						OpenNoticeDialogMenu("您还未选择要加密的软件", 0);
					} else {
						SKDBHelper db = new SKDBHelper(
								SKSafelockPicMediaActivity.this);
						db.UpdateSafeLockMessageEnable(
								"com.cooliris.media", 1,
								System.currentTimeMillis());
						Cursor mCursor = mDataBase
								.SelectSafelockListRecordEnabledByType(3);
						// Here a null cursor is handled separately and also reports failure. A
						// non-null cursor is always closed.
						if (mCursor != null) {
							System.out.println("长度===="
									+ mCursor.getCount());
							if (mCursor.getCount() > 0) {
								mCursor.moveToFirst();
								String passwd = mCursor.getString(3);
								int enable_question = mCursor.getInt(4);
								String question = mCursor.getString(5);
								String answer = mCursor.getString(6);
								for (int i = 0; i < list_unlock_system.size(); i++) {
									SKAppInfo appinfo = list_unlock_system.get(i);
									if (appinfo.checked == 1) {
										mDataBase
												.UpdateorInsertSafeLockMessagePassword(
														appinfo.packageName,
														passwd, 3,
														enable_question,
														question, answer,
														System.currentTimeMillis());
									}
								}
								SKUtility
										.GetAllAppsList(SKSafelockPicMediaActivity.this);
								showAllList();
								adapter = new SKSpeedProcessListAdapter(
										list_unlock_system,
										SKSafelockPicMediaActivity.this);
								mListView.setAdapter(adapter);
								OpenNoticeDialogMenu("加密成功！", 0);
							} else {
								OpenNoticeDialogMenu("加密失败！", 0);
							}
							mCursor.close();
						} else {

							OpenNoticeDialogMenu("加密失败！", 0);
						}

					}

				}
			} else {
				// Tab 2 branch: unlocking requires the typed-password dialog.
				close_count = 0;
				for (int i = 0; i < list_locked.size(); i++) {
					SKAppInfo appinfo = list_locked.get(i);
					if (appinfo.checked == 1) {
						SKUtility.global_list = new ArrayList<SKAppInfo>();
						SKUtility.global_list.add(appinfo);
						close_count = close_count + 1;
					}
				}
				if (close_count == 0) {
					OpenNoticeDialogMenu("未选择要解锁的应用", 0);
				} else {
					this.OpenDialogUnlockPassword();

				}
			}
		}
			break;
		case R.id.text_taskall:
		// Two views share this case. Both toggle allsel_flag and set every row of the current
		// tab's list, but only image_sel changes here.
		case R.id.selbtn_3: {
			if (allsel_flag == 0) {
				allsel_flag = 1;
				image_sel.setImageResource(R.drawable.check_on);
				if (lockmode_flag == 0) {
					for (int i = 0; i < list_unlock_user.size(); i++) {
						SKAppInfo appinfo = list_unlock_user.get(i);
						appinfo.checked = 1;
					}
					// A fresh adapter is built so that every visible row redraws with the new
					// checked value.
					adapter = new SKSpeedProcessListAdapter(list_unlock_user,
							SKSafelockPicMediaActivity.this);
					mListView.setAdapter(adapter);

				} else if (lockmode_flag == 1) {
					for (int i = 0; i < list_unlock_system.size(); i++) {
						SKAppInfo appinfo = list_unlock_system.get(i);
						appinfo.checked = 1;
					}
					adapter = new SKSpeedProcessListAdapter(list_unlock_system,
							SKSafelockPicMediaActivity.this);
					mListView.setAdapter(adapter);

				} else {
					for (int i = 0; i < list_locked.size(); i++) {
						SKAppInfo appinfo = list_locked.get(i);
						appinfo.checked = 1;
					}
					adapter = new SKSpeedProcessListAdapter(list_locked,
							SKSafelockPicMediaActivity.this);
					mListView.setAdapter(adapter);

				}
			} else {
				allsel_flag = 0;
				image_sel.setImageResource(R.drawable.check_off);
				if (lockmode_flag == 0) {
					for (int i = 0; i < list_unlock_user.size(); i++) {
						SKAppInfo appinfo = list_unlock_user.get(i);
						appinfo.checked = 0;
					}
					adapter = new SKSpeedProcessListAdapter(list_unlock_user,
							SKSafelockPicMediaActivity.this);
					mListView.setAdapter(adapter);
				} else if (lockmode_flag == 1) {
					for (int i = 0; i < list_unlock_system.size(); i++) {
						SKAppInfo appinfo = list_unlock_system.get(i);
						appinfo.checked = 0;
					}
					adapter = new SKSpeedProcessListAdapter(list_unlock_system,
							SKSafelockPicMediaActivity.this);
					mListView.setAdapter(adapter);
				} else {
					for (int i = 0; i < list_locked.size(); i++) {
						SKAppInfo appinfo = list_locked.get(i);
						appinfo.checked = 0;
					}
					adapter = new SKSpeedProcessListAdapter(list_locked,
							SKSafelockPicMediaActivity.this);
					mListView.setAdapter(adapter);
				}

			}
			break;
		}
		case R.id.taskbtn_1: {
			// Acts only when the tab actually changes. It resets select-all, shows the search
			// title and lock button, and highlights this tab. Rows keep their checked flags, so a
			// selection is still there when the user returns to the tab.
			if (lockmode_flag != 0) {
				searchTitle.setVisibility(View.VISIBLE);
				unlockTitle.setVisibility(View.GONE);
				btnShare.setVisibility(View.VISIBLE);
				allsel_flag = 0;
				image_sel.setImageResource(R.drawable.check_off);
				lockmode_flag = 0;
				linear_btn_1.setBackgroundColor(Color.WHITE);
				linear_btn_2.setBackgroundColor(0xffd8d8d8);
				linear_btn_3.setBackgroundColor(0xffd8d8d8);
				adapter = new SKSpeedProcessListAdapter(list_unlock_user,
						SKSafelockPicMediaActivity.this);
				mListView.setAdapter(adapter);
			}
			break;
		}
		case R.id.taskbtn_2: {
			if (lockmode_flag != 1) {
				searchTitle.setVisibility(View.VISIBLE);
				unlockTitle.setVisibility(View.GONE);
				btnShare.setVisibility(View.VISIBLE);
				allsel_flag = 0;
				image_sel.setImageResource(R.drawable.check_off);
				lockmode_flag = 1;
				linear_btn_1.setBackgroundColor(0xffd8d8d8);
				linear_btn_2.setBackgroundColor(Color.WHITE);
				linear_btn_3.setBackgroundColor(0xffd8d8d8);
				adapter = new SKSpeedProcessListAdapter(list_unlock_system,
						SKSafelockPicMediaActivity.this);
				mListView.setAdapter(adapter);
			}
			break;
		}
		case R.id.taskbtn_3: {
			// Tab 2 hides the lock button and swaps the search title for the unlock controls.
			if (lockmode_flag != 2) {
				allsel_flag = 0;
				searchTitle.setVisibility(View.GONE);
				unlockTitle.setVisibility(View.VISIBLE);
				image_sel.setImageResource(R.drawable.check_off);
				btnShare.setVisibility(View.GONE);
				lockmode_flag = 2;
				linear_btn_1.setBackgroundColor(0xffd8d8d8);
				linear_btn_2.setBackgroundColor(0xffd8d8d8);
				linear_btn_3.setBackgroundColor(Color.WHITE);
				adapter = new SKSpeedProcessListAdapter(list_locked,
						SKSafelockPicMediaActivity.this);
				mListView.setAdapter(adapter);

			}
			break;
		}
		// Same partitioning as the text watcher, but an empty query returns early and each outcome
		// shows a notice.
		case R.id.software_search_btn: {
			// 隐藏输入法
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchSoftWareName.getWindowToken(), 0);
			List<SKAppInfo> list = null;
			if (searchSoftWareName.getText().toString().trim().equals("")) {
				showAllList();
				if (lockmode_flag == 0) {
					adapter.changeDataSet(list_unlock_user);
				} else if (lockmode_flag == 1) {
					adapter.changeDataSet(list_unlock_system);
				} else {
					adapter.changeDataSet(list_locked);
				}
				return;
			}

			if (lockmode_flag == 0) {
				list = SKUtility.GetUserAppsListByName(
						SKSafelockPicMediaActivity.this, searchSoftWareName
								.getText().toString().trim());
			} else if (lockmode_flag == 1) {
				list = SKUtility.GetSystemAppsListByName(
						SKSafelockPicMediaActivity.this, searchSoftWareName
								.getText().toString().trim());
			}
			// A null result, which includes every search made on tab 2, shows the not-found notice
			// and leaves the lists unchanged.
			if (list == null) {
				OpenNoticeDialogMenu("没有这个应用程序", 0);
			} else {
				list_locked.clear();
				list_unlock_user.clear();
				list_unlock_system.clear();
				for (int i = 0; i < list.size(); i++) {
					SKAppInfo appinfo = list.get(i);
					appinfo.checked = 0;
					if (mDataBase.CheckSafeLockMessagePasswordEnabled(appinfo.packageName)) {
						list_locked.add(appinfo);
						if (lockmode_flag == 2)
							adapter.changeDataSet(list_locked);
					} else {
						if (lockmode_flag == 0) {
							list_unlock_user.add(appinfo);
							adapter.changeDataSet(list_unlock_user);
						}

						if (lockmode_flag == 1) {
							list_unlock_system.add(appinfo);
							adapter.changeDataSet(list_unlock_system);
						}
					}
				}
				// The current tab got no match. On tabs 0 and 1 every match is already locked, and
				// on tab 2 none is. The notice explains this and the full partition is restored.
				if (list_unlock_user.size() == 0 && lockmode_flag == 0) {
					OpenNoticeDialogMenu("亲！该软件已加密了呦!", 0);
					showAllList();
					adapter.changeDataSet(list_unlock_user);
				} else if (list_unlock_system.size() == 0 && lockmode_flag == 1) {
					OpenNoticeDialogMenu("亲！该软件已加密了呦!", 0);
					showAllList();
					adapter.changeDataSet(list_unlock_system);
				} else if (list_locked.size() == 0 && lockmode_flag == 2) {
					OpenNoticeDialogMenu("亲！该软件没有加密呦!", 0);
					showAllList();
					adapter.changeDataSet(list_locked);
				}
			}
		}
			break;
		case R.id.forget_password: {
			// Copies every locked app into global_list. The lost-password screen receives the
			// first locked app's package name, the lock flag and back_flag 9. This activity is not
			// finished.
			if (list_locked.size() > 0) {

				SKUtility.global_list = new ArrayList<SKAppInfo>();
				for (int i = 0; i < list_locked.size(); i++) {
					SKAppInfo lockedApp = list_locked.get(i);
					SKUtility.global_list.add(lockedApp);
				}
				SKAppInfo appinfo = list_locked.get(0);

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putInt("tab_index", mTabIndex);
				bundle.putInt("back_flag", 9);
				bundle.putInt("lock_flag",
						SKUtility.GetSoftWareLockFlag(this));
				bundle.putString("pktname", appinfo.packageName);
				intent.putExtras(bundle);
				intent.setClass(this, SKSafelockLockLostPasswordActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);

			} else {
				OpenNoticeDialogMenu("您还没有已加密的软件", 0);
			}
		}
			break;
		case R.id.unlock_password1: {
			close_count = 0;
			for (int i = 0; i < list_locked.size(); i++) {
				SKAppInfo appinfo = list_locked.get(i);
				if (appinfo.checked == 1) {
					SKUtility.global_list = new ArrayList<SKAppInfo>();
					SKUtility.global_list.add(appinfo);
					close_count = close_count + 1;
				}
			}
			if (close_count == 0) {
				OpenNoticeDialogMenu("未选择要解锁的应用", 0);
			} else {
				// A lock flag of 0 opens the text-password dialog. Any other value opens the
				// pattern dialog.
				if (SKUtility.GetSoftWareLockFlag(SKSafelockPicMediaActivity.this) == 0)
					this.OpenDialogUnlockPassword();
				else
					this.OpenDialogUnlockPattern();
			}
		}
			break;
		case R.id.selbtn_33: {
			// Same toggle as selbtn_3, but it updates image_selNew.
			if (allsel_flag == 0) {
				allsel_flag = 1;
				image_selNew.setImageResource(R.drawable.check_on);
				if (lockmode_flag == 0) {
					for (int i = 0; i < list_unlock_user.size(); i++) {
						SKAppInfo appinfo = list_unlock_user.get(i);
						appinfo.checked = 1;
					}
					adapter = new SKSpeedProcessListAdapter(list_unlock_user,
							SKSafelockPicMediaActivity.this);
					mListView.setAdapter(adapter);

				} else if (lockmode_flag == 1) {
					for (int i = 0; i < list_unlock_system.size(); i++) {
						SKAppInfo appinfo = list_unlock_system.get(i);
						appinfo.checked = 1;
					}
					adapter = new SKSpeedProcessListAdapter(list_unlock_system,
							SKSafelockPicMediaActivity.this);
					mListView.setAdapter(adapter);

				} else {
					for (int i = 0; i < list_locked.size(); i++) {
						SKAppInfo appinfo = list_locked.get(i);
						appinfo.checked = 1;
					}
					adapter = new SKSpeedProcessListAdapter(list_locked,
							SKSafelockPicMediaActivity.this);
					mListView.setAdapter(adapter);

				}
			} else {
				allsel_flag = 0;
				image_selNew.setImageResource(R.drawable.check_off);
				if (lockmode_flag == 0) {
					for (int i = 0; i < list_unlock_user.size(); i++) {
						SKAppInfo appinfo = list_unlock_user.get(i);
						appinfo.checked = 0;
					}
					adapter = new SKSpeedProcessListAdapter(list_unlock_user,
							SKSafelockPicMediaActivity.this);
					mListView.setAdapter(adapter);
				} else if (lockmode_flag == 1) {
					for (int i = 0; i < list_unlock_system.size(); i++) {
						SKAppInfo appinfo = list_unlock_system.get(i);
						appinfo.checked = 0;
					}
					adapter = new SKSpeedProcessListAdapter(list_unlock_system,
							SKSafelockPicMediaActivity.this);
					mListView.setAdapter(adapter);
				} else {
					for (int i = 0; i < list_locked.size(); i++) {
						SKAppInfo appinfo = list_locked.get(i);
						appinfo.checked = 0;
					}
					adapter = new SKSpeedProcessListAdapter(list_locked,
							SKSafelockPicMediaActivity.this);
					mListView.setAdapter(adapter);
				}

			}
			break;
		}
		}
	}

	/**
	 * Opens MainActivity with tab_index 2, then unregisters from SKUtility's activity set before
	 * finishing.
	 */
	private void BackToParentActivity() {
		Intent intent = new Intent();
		intent.setClass(SKSafelockPicMediaActivity.this, MainActivity.class);
		intent.putExtra("tab_index", 2);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		SKUtility.RemoveGlobalActivity(SKSafelockPicMediaActivity.this);
		finish();
	}

	/**
	 * Shows a modal notice whose only button dismisses it.
	 */
	private void OpenNoticeDialogMenu(String notice, int type) {
		TextView tView = new TextView(this);
		tView.setTextSize(16.0f);
		tView.setText(notice);
		new AlertDialog.Builder(this).setTitle("温馨提示：")
				.setIcon(R.drawable.alertlogo).setView(tView)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * type 3 checks the text from mEditTextPassword, and type 4 checks the pattern from nine. Each
	 * checked locked app is tested in order, and checking stops at the first mismatch. Apps that
	 * passed before the mismatch stay unlocked, but the list is rebuilt only when every app
	 * passes.
	 */
	private void ButtonOnOperation(int type) {
		if (type == 3) {
			if (!mEditTextPassword.getText().toString().equals("")) {
				close_count = 0;
				int err = 0;
				for (int i = 0; i < list_locked.size(); i++) {
					SKAppInfo appinfo = list_locked.get(i);
					if (appinfo.checked == 1) {
						close_count++;
						if (!mDataBase.CheckSafeLockMessagePassword(
								appinfo.packageName, mEditTextPassword
										.getText().toString())) {
							err = 1;
							OpenNoticeDialogMenu("密码错误", 0);
							break;
						} else {
							mDataBase.UpdateSafeLockMessageEnable(
									appinfo.packageName, 0,
									System.currentTimeMillis());
						}
					}
				}
				if (err == 0) {
					list_user = SKUtility
							.GetAllUserAppsList(SKSafelockPicMediaActivity.this);
					showAllList();
					adapter = new SKSpeedProcessListAdapter(list_locked,
							SKSafelockPicMediaActivity.this);
					mListView.setAdapter(adapter);
					if (list_locked.size() <= 0) {
						SKSettingData.SWITCH_LOCK_PHOTO = 0;
						mTabFirst = 1;
					}
					OpenNoticeDialogMenu("解锁成功", 0);
				}

			} else {
				OpenNoticeDialogMenu("密码为空", 0);
			}
		} else if (type == 4) {
			close_count = 0;
			int err = 0;
			for (int i = 0; i < list_locked.size(); i++) {
				SKAppInfo appinfo = list_locked.get(i);
				if (appinfo.checked == 1) {
					close_count++;
					if (!mDataBase.CheckSafeLockMessagePassword(
							appinfo.packageName, nine.getpassword())) {
						err = 1;
						OpenNoticeDialogMenu("密码错误", 0);
						break;
					} else {
						mDataBase.UpdateSafeLockMessageEnable(
								appinfo.packageName, 0,
								System.currentTimeMillis());
					}
				}
			}
			if (err == 0) {
				list_user = SKUtility
						.GetAllUserAppsList(SKSafelockPicMediaActivity.this);
				showAllList();
				adapter = new SKSpeedProcessListAdapter(list_locked,
						SKSafelockPicMediaActivity.this);
				mListView.setAdapter(adapter);
				if (list_locked.size() <= 0) {
					SKSettingData.SWITCH_LOCK_PHOTO = 0;
					mTabFirst = 1;
				}
				OpenNoticeDialogMenu("解锁成功", 0);
			}

		}
	}

	/**
	 * nine is assigned before the dialog shows, so the confirm button can read the pattern through
	 * ButtonOnOperation(4).
	 */
	private void OpenDialogUnlockPattern() {

		View view = LayoutInflater.from(this).inflate(
				R.layout.safelock_nine_pic_pw_dialog, null);
		nine = (NinePointLineView) view.findViewById(R.id.nine_view);
		new AlertDialog.Builder(this).setIcon(R.drawable.ic_launcher)
				.setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						ButtonOnOperation(4);
					}

				})

				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * There are two ways to unlock. The confirm button runs ButtonOnOperation(3), and the text
	 * watcher unlocks as soon as the typed text matches.
	 */
	private void OpenDialogUnlockPassword() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.common_notice_alert_dialog_edit_menu, null);
		mEditTextPassword = (EditText) view.findViewById(R.id.editAleryDialog);
		final AlertDialog dialog = new AlertDialog.Builder(this)
				.setIcon(R.drawable.alertlogo).setTitle("温馨提示：")
				.setView(view).setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						ButtonOnOperation(3);
						dialog.cancel();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
		// The dialog can be closed only by its two buttons, since setCancelable(false) also blocks
		// the back key.
		dialog.setCanceledOnTouchOutside(false);
		mEditTextPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Empty text is skipped, which covers any callback fired by the setText("") at the
				// end.
				if (s.toString().equals("")) {
					return;
				}
				int succ = 0;
				// Unlike ButtonOnOperation, each checked app is tested on its own. For example,
				// with two checked apps under different passwords, typing the first app's password
				// unlocks only that app and leaves the other locked without a notice.
				for (int i = 0; i < list_locked.size(); i++) {
					SKAppInfo appinfo = list_locked.get(i);
					if (appinfo.checked == 1) {
						if (mDataBase.CheckSafeLockMessagePassword(
								appinfo.packageName, s.toString())) {
							mDataBase.UpdateSafeLockMessageEnable(
									appinfo.packageName, 0,
									System.currentTimeMillis());
							succ = 1;
						}
					}
				}
				if (succ == 1) {
					dialog.dismiss();
					OpenNoticeDialogMenu("解锁成功", 0);
					// Reloads list_user from GetAllUserAppsList before repartitioning.
					list_user = SKUtility
							.GetAllUserAppsList(SKSafelockPicMediaActivity.this);
					showAllList();
					adapter = new SKSpeedProcessListAdapter(list_locked,
							SKSafelockPicMediaActivity.this);
					mListView.setAdapter(adapter);
					// Once nothing is locked, the photo-lock switch is turned off and the next
					// lock goes through first-time setup.
					if (list_locked.size() <= 0) {
						SKSettingData.SWITCH_LOCK_PHOTO = 0;
						mTabFirst = 1;
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// The watcher is already attached, so any callback this triggers returns at the empty
		// check.
		mEditTextPassword.setText("");
	}

	/**
	 * Builds a custom-window unlock dialog and stores it in unlock_dlg so that onPause can cancel
	 * it.
	 */
	private void OpenDialogUnlockPasswordOld() {
		unlock_dlg = new AlertDialog.Builder(this).create();
		unlock_dlg.show();
		unlock_dlg.setCanceledOnTouchOutside(false);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		// The activity's own window attributes are changed and then applied to the dialog window.
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取当前窗口的参数值
		Window window = unlock_dlg.getWindow();
		window.setContentView(R.layout.safelock_unlock_menu);
		// Example: a 1920×1080 screen gives a height of 576 and a width of 972.
		p.height = (int) (d.getHeight() * 0.3); // 高度设置为屏幕的0.3
		p.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
		window.setAttributes(p);
		mEditTextPassword = (EditText) window
				.findViewById(R.id.EditTextSmsAddBlackList);
		Button btn_send = (Button) window.findViewById(R.id.Button1);
		Button btn_quit = (Button) window.findViewById(R.id.Button2);
		mEditTextPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.toString().equals("")) {
					return;
				}
				int succ = 0;
				for (int i = 0; i < list_locked.size(); i++) {
					SKAppInfo appinfo = list_locked.get(i);
					if (appinfo.checked == 1) {
						if (mDataBase.CheckSafeLockMessagePassword(
								appinfo.packageName, s.toString())) {
							// Each matching checked app is unlocked independently, as in
							// OpenDialogUnlockPassword.
							System.out.println("密码正确");
							mDataBase.UpdateSafeLockMessageEnable(
									appinfo.packageName, 0,
									System.currentTimeMillis());
							succ = 1;
						}
					}
				}
				if (succ == 1) {
					unlock_dlg.dismiss();
					unlock_dlg = null;
					OpenNoticeDialogMenu("解锁成功", 0);
					list_user = SKUtility
							.GetAllUserAppsList(SKSafelockPicMediaActivity.this);
					showAllList();
					adapter = new SKSpeedProcessListAdapter(list_locked,
							SKSafelockPicMediaActivity.this);
					mListView.setAdapter(adapter);
					if (list_locked.size() <= 0) {
						SKSettingData.SWITCH_LOCK_PHOTO = 0;
						mTabFirst = 1;
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		btn_send.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// unlock_dlg is cleared after cancel so that onPause does not cancel it a second
				// time.
				ButtonOnOperation(3);
				unlock_dlg.cancel();
				unlock_dlg = null;
			}
		});

		btn_quit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				unlock_dlg.cancel();
				unlock_dlg = null;

			}
		});
		mEditTextPassword.setText("");
	}

	public void onResume() {
		super.onResume();
		// Visibility is restored here because onPause hides the window.
		this.setVisible(true);
	}

	public void onPause() {
		// Cancels the older unlock dialog if it is still open, so it does not outlive the pause.
		if (unlock_dlg != null) {
			unlock_dlg.cancel();
			unlock_dlg = null;
		}
		this.setVisible(false);
		super.onPause();
	}

}

/*
 * Shows the logged-in user's home feed and profile header. onCreate wires the widgets and then
 * starts two background requests: one for the profile (head photo and mood text) and one for the
 * first feed page. Each request is a CommonParser run on a new Thread, and its result handler
 * posts back to a Handler created on the UI thread, so every widget update in the callbacks runs
 * there. Touch gestures on the list set moveaction and take a paging cursor from the adapter's
 * first or last row, and feed_loading lets only one page request run at a time. In any of the
 * three callbacks, a reply with arg1 of -1 logs the local account out and opens the login screen.
 */
package com.alvetor.terminal.sns.chinaface.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvetor.terminal.sns.chinaface.R;
import com.alvetor.terminal.sns.chinaface.adapter.CustomListAdapter;
import com.alvetor.terminal.sns.chinaface.entity.ApplicationConstant;
import com.alvetor.terminal.sns.chinaface.entity.Item;
import com.alvetor.terminal.sns.chinaface.entity.blog.PersonItem;
import com.alvetor.terminal.sns.chinaface.entity.blog.UserItem;
import com.alvetor.terminal.sns.chinaface.network.RequestConstructor;
import com.alvetor.terminal.sns.chinaface.util.ImageHelp;
import com.alvetor.terminal.sns.chinaface.util.UserHelp;
import com.alvetor.terminal.sns.chinaface.util.handler.CommonResultHandler;
import com.alvetor.terminal.sns.chinaface.util.handler.FeedHandler;
import com.alvetor.terminal.sns.chinaface.util.handler.PersonHandler;
import com.alvetor.terminal.sns.chinaface.util.saxparser.CommonParser;
import com.alvetor.terminal.sns.chinaface.view.PopWindow;
import com.alvetor.terminal.sns.chinaface.view.ProgressLoadingPopupWindow;

import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * The fields are shared between UI listeners and Handler callbacks, and all of these run on the
 * main thread, so they are read and written there without further locking.
 */
public class HomeActivity extends Activity {
	// 标签文本值
	private TextView label_accountname;
	// 显示心情文本框
	private TextView label_emotion;
	// 编辑心情文本框
	private EditText edittext_emotion;

	// 主页内容的列表
	private ListView listview_homeitems;

	// 亲密瞬间
	private Button button_write;

	// 免费抓拍
	private Button button_camera;

	/**
	 * Created lazily by the first feed or mood request and reused by both. Each reply dismisses
	 * it, and so does onPause.
	 */
	private ProgressLoadingPopupWindow loadingWindow;

	/**
	 * Stays null until the first non-empty page arrives or an edge swipe creates an empty one. It
	 * is typed as BaseAdapter, so it is cast to CustomListAdapter wherever paging methods are
	 * needed.
	 */
	private BaseAdapter adapter_listfeeds;

	/**
	 * "before" is chosen by an upward swipe with the last row visible, and its page is appended to
	 * the end. "after" is chosen by a downward swipe with the first row visible, and its page goes
	 * to the head. The value is also sent to the server as ordertype.
	 */
	private static String MOVE_BEFORE = "before";
	private static String MOVE_AFTER = "after";
	/**
	 * An empty string blocks asyncLoadListData, and every touch event clears it first.
	 */
	private String moveaction;

	// 新的心情
	private String new_spacenote;

	// 旧的心情
	private String old_spacenote;

	// 适配后的心情
	private String showspacenote;

	// 用户登录信息
	private UserItem loginUser;

	// 用户头像
	private ImageView imgview_headphoto;

	// 列表分页参数
	private long feed_startdateline;
	/**
	 * Paging cursor read from an edge row of the adapter. An id of 0 is sent as an empty startid,
	 * while the dateline is sent as is, so the first load sends startid "" and dateline "0".
	 */
	private long feed_startid;
	// 列表请求是否未返回
	private boolean feed_loading;

	// 拍摄照片名称
	private String photoFilePath;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		Log.d("sns_chinaface_android", "HomeActivity on create.");
		// 滚屏事件类型初始化
		moveaction = MOVE_BEFORE;
		// 获取登录用户
		ApplicationConstant app = (ApplicationConstant) getApplication();
		// Every request below reads the uid and auth value from this object.
		loginUser = app.getLoginUser();
		// 控件初始化
		label_accountname = (TextView) this.findViewById(R.id.label_accountname);

		label_emotion = (TextView) this.findViewById(R.id.label_emotion);
		edittext_emotion = (EditText) this.findViewById(R.id.edittext_emotion);
		listview_homeitems = (ListView) this.findViewById(R.id.lst_homelist);
		button_write = (Button) this.findViewById(R.id.button_write);
		button_camera = (Button) this.findViewById(R.id.button_camera);
		imgview_headphoto = (ImageView) this.findViewById(R.id.img_headphoto);

		label_accountname.setText(this.getResources().getString(
				R.string.title_homediary));

		// 设置文本框限制
		InputFilter[] ifs = new InputFilter[] { new LengthFilter(100) };
		// The same 100-character cap is applied to the text box in the mood dialog.
		edittext_emotion.setFilters(ifs);

		// 设置listview滚动事件
		listview_homeitems.setOnScrollListener(new OnScrollListener() {
			// Both scroll callbacks are empty. Paging is triggered only from the touch listener
			// below.
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

		});

		// 设置监听滚屏事件
		listview_homeitems.setOnTouchListener(new OnTouchListener() {
			// Gesture state kept across events. isTouched records whether a start point was
			// captured, so a gesture whose first seen event is MOVE still gets one.
			private float starty, endy;
			private boolean isTouched = false;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Cleared on every event, so a DOWN leaves no direction. Only MOVE or UP can set
				// one.
				moveaction = "";
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (!isTouched) {
						isTouched = true;
						starty = event.getY();
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if (!isTouched) {
						isTouched = true;
						starty = event.getY();
					} else {
						endy = event.getY();
					}
					// The sign of the vertical travel picks the direction: a finger moving up
					// gives a negative difference and "before".
					if (endy - starty < 0) {
						moveaction = MOVE_BEFORE;
					} else if (endy - starty > 0) {
						moveaction = MOVE_AFTER;
					} else {
						moveaction = "";
					}

					break;
				case MotionEvent.ACTION_UP:
					isTouched = false;
					endy = event.getY();
					// On release a swipe counts only past 100 pixels. For example, starty 400 and
					// endy 250 gives 150, which means "before". A drag from 400 to 350 is only 50,
					// matches neither branch and leaves moveaction empty.
					if (starty - endy > 100) {
						moveaction = MOVE_BEFORE;
						if (listview_homeitems.getLastVisiblePosition() == (listview_homeitems
								.getCount() - 1)) {
							// If the list has no adapter yet, an empty CustomListAdapter is made
							// and set here so getItemId and getItemDateline have something to
							// read, and the first real page later shows through appendData.
							if (adapter_listfeeds == null) {
								adapter_listfeeds = new CustomListAdapter(
										HomeActivity.this);
								listview_homeitems.setAdapter(adapter_listfeeds);
							}
							// The cursor comes from the last row, so the request continues after
							// it. The row index is count minus one.
							feed_startid = adapter_listfeeds
									.getItemId(listview_homeitems.getCount() - 1);
							feed_startdateline = ((CustomListAdapter) adapter_listfeeds)
									.getItemDateline(listview_homeitems
											.getCount() - 1);
							try {
								// Reads moveaction ("before" here) and the cursor just set.
								// Failures are only logged.
								asyncLoadListData();
							} catch (Exception e) {
								Log.d("sns_chinaface_android",
										Log.getStackTraceString(e));
							}
						}
					} else if (endy - starty > 100) {
						moveaction = MOVE_AFTER;
						// Mirror of the branch above: the first row supplies the cursor, and the
						// page is later placed at the head.
						if (listview_homeitems.getFirstVisiblePosition() == 0) {
							if (adapter_listfeeds == null) {
								adapter_listfeeds = new CustomListAdapter(
										HomeActivity.this);
								listview_homeitems.setAdapter(adapter_listfeeds);
							}
							feed_startid = adapter_listfeeds.getItemId(0);
							feed_startdateline = ((CustomListAdapter) adapter_listfeeds)
									.getItemDateline(0);
							try {
								asyncLoadListData();
							} catch (Exception e) {
								Log.d("sns_chinaface_android",
										Log.getStackTraceString(e));
							}
						}

					} else {
						moveaction = "";
					}
					break;
				}
				// Returning false leaves the event to the ListView, so normal scrolling still
				// happens.
				return false;
			}
		});

		// 标签事件
		label_emotion.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LayoutInflater inflate = (LayoutInflater) HomeActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View view = inflate.inflate(R.layout.spcenote, null);
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						HomeActivity.this);
				final EditText personnote = (EditText) view
						.findViewById(R.id.edittext_person_note);
				InputFilter[] ifs = new InputFilter[] { new LengthFilter(100) };
				// 显示之前的心情话语
				personnote.setText(old_spacenote);
				// 设置修改文本框录入限制
				personnote.setFilters(ifs);
				dialog.setTitle(R.string.label_editspacenote);
				dialog.setView(view);
				dialog.setPositiveButton(R.string.button_confirm,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface,
									int which) {
								// Empty input only shows a toast; no request is sent.
								if (TextUtils.isEmpty(personnote.getText())) {
									Toast.makeText(HomeActivity.this,
											R.string.hint_noinput_spacenote,
											Toast.LENGTH_LONG).show();
								} else {
									new_spacenote = personnote.getText()
											.toString().trim();
									// Trimmed text equal to the current mood sends no request.
									if (!new_spacenote.equals(old_spacenote)) {
										try {
											asyncUpdateSpacenote();
										} catch (Exception e) {
											Log.d("sns_chinaface_android",
													Log.getStackTraceString(e));
										}
									}
								}
							}
						}).create();
				dialog.setNegativeButton(R.string.button_cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface,
									int which) {
								// 取消按钮事件，不做任何处理
							}
						}).create();
				dialog.show();
			}
		});

		// 添加亲密瞬间
		button_write.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(HomeActivity.this, NewRecordActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("recordtype", ApplicationConstant.OP_NEWBLOG);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});

		// 免费抓拍
		button_camera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// PopWindow gets the list as its anchor and a target image file name from
				// ImageHelp.
				new PopWindow(listview_homeitems,
						HomeActivity.this, ImageHelp
								.initDestImageFilename(HomeActivity.this));

			}
		});
		// Both requests run on their own threads and may return in either order. moveaction was
		// set to "before" above, so the feed guard lets this first load through.
		try {
			asyncLoadPersonInfo();
			asyncLoadListData();
		} catch (Exception e) {
			Log.d("sns_chinaface_android", Log.getStackTraceString(e));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both branches forward the picture to PicUpLoadActivity with picpath, source and uid. Any
		// other request code does nothing.
		super.onActivityResult(requestCode, resultCode, data);
		Intent intent = new Intent();
		intent.setClass(HomeActivity.this, PicUpLoadActivity.class);
		Bundle bundle = new Bundle();
		if (requestCode == ApplicationConstant.FROM_GALLERY && data != null) {
			// 从相册选择图片
			bundle.putString("picpath", data.getData().toString());
			bundle.putInt("source", ApplicationConstant.FROM_GALLERY);
			bundle.putLong("uid", loginUser.getUid());
			intent.putExtras(bundle);
			startActivity(intent);

		} else if (requestCode == ApplicationConstant.FROM_CAMERA) {
			// The camera branch ignores the Intent and reads the path stored under "imgurl" in the
			// "img_url" preferences, defaulting to an empty string.
			if (RESULT_OK == resultCode) {
				// 读取保存的图片路径
				String filepath=this.getSharedPreferences("img_url",
				Context.MODE_PRIVATE).getString("imgurl", "");
				bundle.putString("picpath",filepath);
				bundle.putInt("source", ApplicationConstant.FROM_CAMERA);
				bundle.putLong("uid", loginUser.getUid());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = this.getMenuInflater();
		inflater.inflate(R.menu.home_menu, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back opens a confirm dialog and returns false without calling super, so the key alone
		// never finishes the activity.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			new AlertDialog.Builder(this).setTitle(R.string.app_name)
					.setMessage(R.string.title_confirmexit)
					.setPositiveButton(R.string.button_confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									ActivityManager manager = (ActivityManager) HomeActivity.this
											.getSystemService(ACTIVITY_SERVICE);

									// From FROYO on, background processes of this package are
									// killed, then this process itself. Older releases use
									// restartPackage instead.
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
										manager.killBackgroundProcesses(HomeActivity.this
												.getPackageName());
										android.os.Process
												.killProcess(android.os.Process
														.myPid());

										System.exit(0); // 退出
									} else {
										manager.restartPackage(HomeActivity.this
												.getPackageName());
									}
								}
							}).setNegativeButton(R.string.button_cancel, null)
					.show();
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		Intent intent = new Intent();
		// Item ids not listed here start nothing.
		switch (item.getItemId()) {
		case R.id.menuitem_message:
			intent.setClass(HomeActivity.this, MessageActivity.class);
			startActivity(intent);
			break;
		case R.id.menuitem_friend:
			intent.setClass(HomeActivity.this, PersonActivity.class);
			startActivity(intent);
			break;
		case R.id.menuitem_set:
			intent.setClass(HomeActivity.this, FunctionSetActivity.class);
			startActivity(intent);
			break;
		}

		return false;
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		return super.onMenuOpened(featureId, menu);
	}

	/**
	 * 设置菜单项视图的创建工厂
	 */
	private void setMenuBackgroud() {

		// The factory builds a view only for the internal icon menu item class, through this
		// activity's inflater. Returning null for every other name, or after an exception, lets
		// the inflater create the view as usual.
		getLayoutInflater().setFactory(new LayoutInflater.Factory() {
			@Override
			public View onCreateView(String name, Context context,
					AttributeSet attrs) {

				Log.d("menu_factory", name);

				if (name.equals("com.android.internal.view.menu.IconMenuItemView")) {

					try { // Ask our inflater to create the view
						LayoutInflater f = getLayoutInflater();
						View view = f.createView(name, null, attrs);
						return view;
					} catch (Exception e) {
						Log.d("sns_chinaface_android",
								Log.getStackTraceString(e));
					}
				}
				return null;
			}
		});

	}

	private void asyncLoadPersonInfo() throws ParserConfigurationException,
			SAXException {
		// The callback shows any non-empty server message, logs out on arg1 of -1, and applies a
		// PersonItem from obj when one is present.
		PersonHandler personHandler = new PersonHandler(new Handler() {
			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);
				if (msg.getData() != null && msg.getData().containsKey(
						"message")
						&& !msg.getData().getString("message").equals("")) {
					Toast.makeText(HomeActivity.this,
							msg.getData().getString("message"),
							Toast.LENGTH_LONG).show();
				}
				// 本地登录账户过期，直接登出
				if (msg.arg1 == -1) {
					UserHelp.logout("user.db",
							HomeActivity.this, MODE_PRIVATE);
					Intent intent = new Intent();
					intent.setClass(HomeActivity.this, LoginActivity.class);
					startActivity(intent);
				}
				if (msg.obj != null) {
					PersonItem person = (PersonItem) msg.obj;
					try {
						ImageHelp.setHeadPhoto(HomeActivity.this,
								person.getHeadpic(), imgview_headphoto);
					} catch (IOException e) {
						Log.d("sns_chinaface_android",
								Log.getStackTraceString(e));
					}
					// For a mood longer than 20 characters, the label shows the first 20 plus
					// "....."; a 25-character note shows 20 characters and the dots. old_spacenote
					// keeps the full text for the edit dialog. An empty note leaves old_spacenote
					// untouched and shows the hint.
					if (person.getSpacenote() != null
							&& !person.getSpacenote().equals("")) {
						old_spacenote = person.getSpacenote();
						showspacenote = person.getSpacenote();
						if (showspacenote.length() > 20) {
							showspacenote = showspacenote.substring(0, 20)
									+ ".....";
						}

						label_emotion.setText(showspacenote);
					} else {
						label_emotion.setText(R.string.hint_inputemotionhere);
					}
				}
			}
		});

		RequestConstructor rc = new RequestConstructor(
				"POST",
				"myapp/cp.php?ac=profile&op=getinfo");
		// The user's uid is sent three times, as uid, id and myuid.
		rc.setRequestParameter("uid", "" + loginUser.getUid());
		rc.setRequestParameter("id", "" + loginUser.getUid());
		rc.setRequestParameter("myuid", "" + loginUser.getUid());
		rc.setRequestParameter("myauth",
				"" + loginUser.getMyAuth());
		rc.setRequestParameter("version", "CF_SNS_C201104180");
		CommonParser parser = new CommonParser(rc, personHandler);
		new Thread(parser).start();
	}

	// 更新心情
	private synchronized void asyncUpdateSpacenote() throws Exception {
		// The window is shown before the request starts, and every reply dismisses it.
		if (loadingWindow == null) {
			loadingWindow = new ProgressLoadingPopupWindow(this);
		}
		loadingWindow.showAtLocation(listview_homeitems);
		RequestConstructor rc = new RequestConstructor(
				"POST", "myapp/cp.php?ac=doing");
		rc.setRequestParameter("id", "" + loginUser.getUid());
		rc.setRequestParameter("op", "add");
		rc.setRequestParameter("idtype", "doid");
		rc.setRequestParameter("icon", "doing");
		rc.setRequestParameter("addsubmit", "true");
		rc.setRequestParameter("spacenote", "true");
		rc.setRequestParameter("formhash", "true");
		// The trimmed dialog text is sent here; the remaining parameters are fixed values.
		rc.setRequestParameter("message", new_spacenote);
		rc.setRequestParameter("myuid", "" + loginUser.getUid());
		rc.setRequestParameter("myauth",
				loginUser.getMyAuth());
		rc.setRequestParameter("version", "CF_SNS_C201104180");
		CommonResultHandler resultHandler = new CommonResultHandler(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				if (msg.getData() != null && msg.getData().containsKey(
						"message")
						&& !msg.getData().getString("message").equals("")) {
					Toast.makeText(HomeActivity.this,
							msg.getData().getString("message"),
							Toast.LENGTH_LONG).show();
				}
				// 成功状态
				if (msg.arg1 == 1) {
					// On arg1 of 1, old_spacenote takes the full new text before new_spacenote is
					// cut for the label, so the next dialog shows the whole mood.
					old_spacenote = new_spacenote;
					edittext_emotion.setVisibility(View.GONE);

					if (new_spacenote.length() > 20) {
						new_spacenote = new_spacenote.substring(0, 20)
								+ ".....";
					}

					label_emotion.setText(new_spacenote);
				} else {
					// 失败则保留原先的心情状态
					if (old_spacenote != null && !old_spacenote.equals("")
							&& old_spacenote.length() > 20) {
						label_emotion.setText(old_spacenote.subSequence(0, 20)
								+ ".....");
					} else {
						label_emotion.setText(old_spacenote);
					}
				}
				// 本地登录账户过期，直接登出
				if (msg.arg1 == -1) {
					UserHelp.logout("user.db",
							HomeActivity.this, MODE_PRIVATE);
					Intent intent = new Intent();
					intent.setClass(HomeActivity.this, LoginActivity.class);
					startActivity(intent);
				}
				// Runs for every reply, including the logout case.
				loadingWindow.dismiss();
			}
		});
		CommonParser parser = new CommonParser(rc, resultHandler);
		new Thread(parser).start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 滚屏事件类型初始化
		moveaction = MOVE_BEFORE;
		// 获取登录用户
		ApplicationConstant app = (ApplicationConstant) getApplication();
		// Resets the direction and re-reads the login user, so later requests use the current
		// account. No load is started here.
		loginUser = app.getLoginUser();

		Log.d("sns_chinaface_android", "HomeActivity on resume.");
	}

	// 获取数据
	public synchronized void asyncLoadListData()
			throws ParserConfigurationException, SAXException, IOException {

		// An empty moveaction means no clear direction, and a page still pending would carry the
		// same cursor, so no request is sent and no loading window is shown. onCreate and onResume
		// set it to "before" so the first load always runs.
		if (!moveaction.equalsIgnoreCase("") && !feed_loading) {
			// Set before the thread starts and cleared in the callback, so swipes made while a
			// page is pending send nothing.
			feed_loading = true;

			if (loadingWindow == null) {
				loadingWindow = new ProgressLoadingPopupWindow(this);
			}

			loadingWindow.showAtLocation(listview_homeitems);

			// The direction of this request, which a later touch does not change.
			final String feed_moveaction = moveaction;
			FeedHandler feedhandler = new FeedHandler(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);

					if (msg.getData() != null
							&& msg.getData().containsKey("message")) {
						Toast.makeText(HomeActivity.this,
								msg.getData().getString("message"),
								Toast.LENGTH_LONG).show();
					}

					// Rows are added only for arg1 of 1 with a list in obj. An empty list changes
					// neither the adapter nor the cursor.
					if (msg.arg1 == 1 && msg.obj != null) {
						// 装载数据
						@SuppressWarnings("unchecked")
						List<Item> list_feeditems = (List<Item>) msg.obj;

						if (list_feeditems != null && list_feeditems.size() > 0) {
							// The first non-empty page sets the adapter on the ListView. Later
							// pages are added to the head or end depending on the direction of
							// their request.
							if (adapter_listfeeds == null) {
								adapter_listfeeds = new CustomListAdapter(
										HomeActivity.this, list_feeditems);
								listview_homeitems
										.setAdapter(adapter_listfeeds);
							} else {
								if (feed_moveaction
										.equalsIgnoreCase(MOVE_BEFORE)) {
									((CustomListAdapter) adapter_listfeeds)
											.appendDatasToEnd(list_feeditems);
								} else if (feed_moveaction
										.equalsIgnoreCase(MOVE_AFTER)) {
									((CustomListAdapter) adapter_listfeeds)
											.appendDatasToHead(list_feeditems);
								}
								// The first-page branch gives its rows to the new adapter's
								// constructor; only later pages need this refresh.
								adapter_listfeeds.notifyDataSetChanged();
							}
						}

					}
					// 本地登录账户过期，直接登出
					if (msg.arg1 == -1) {
						UserHelp.logout("user.db",
								HomeActivity.this, MODE_PRIVATE);
						Intent intent = new Intent();
						intent.setClass(HomeActivity.this, LoginActivity.class);
						startActivity(intent);
					}
					
					// Cleared on every reply, failures included, so the next edge swipe can
					// request again.
					feed_loading = false;
					loadingWindow.dismiss();
					
				}

			});
			
			RequestConstructor rc = new RequestConstructor(
					"POST",
					"myapp/space.php?do=feed");
			rc.setRequestParameter("uid", loginUser.getUid() + "");
			rc.setRequestParameter("view", "we");
			rc.setRequestParameter("myuid", loginUser.getUid() + "");
			rc.setRequestParameter("myauth",
					loginUser.getMyAuth() + "");
			rc.setRequestParameter("perpage",
					"20");
			// feed_startid 0 becomes an empty string. ordertype here equals feed_moveaction,
			// because both are read in the same synchronous call.
			rc.setRequestParameter("startid", feed_startid == 0 ? "" :feed_startid
					+ "");
			rc.setRequestParameter("ordertype", moveaction);
			rc.setRequestParameter("dateline", feed_startdateline + "");
			rc.setRequestParameter("version", "CF_SNS_C201104180");
			CommonParser parser = new CommonParser(rc, feedhandler);
			new Thread(parser).start();

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the loading popup when the activity leaves the foreground. A reply that arrives
		// later still clears feed_loading and dismisses it again.
		if (loadingWindow != null) {
			loadingWindow.dismiss();
		}
	}
}

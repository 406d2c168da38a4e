/*
 * Shows three lists of popular content (status records, blog entries and photo albums) as tabs
 * over one ListView, and loads each list from the server in the background. A tab click or a
 * pull-down at the top of the list clears the shared state (sign, moveaction, minid, adapter) and
 * calls the matching query method. Each query method shows a loading popup, builds a POST request
 * and runs it through CommonParser on a new thread. The Handler passed to the parser then fills
 * the list on the main thread, but only while sign still names the tab that sent the request.
 */
package com.alvetor.terminal.sns.chinaface.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.alvetor.terminal.sns.chinaface.R;
import com.alvetor.terminal.sns.chinaface.adapter.AlbumListAdapter;
import com.alvetor.terminal.sns.chinaface.adapter.DiaryListAdapter;
import com.alvetor.terminal.sns.chinaface.adapter.RecordAdapter;
import com.alvetor.terminal.sns.chinaface.entity.ApplicationConstant;
import com.alvetor.terminal.sns.chinaface.entity.Item;
import com.alvetor.terminal.sns.chinaface.entity.blog.AlbumItem;
import com.alvetor.terminal.sns.chinaface.entity.blog.UserItem;
import com.alvetor.terminal.sns.chinaface.network.RequestConstructor;
import com.alvetor.terminal.sns.chinaface.util.UserHelp;
import com.alvetor.terminal.sns.chinaface.util.handler.AlbumHandler;
import com.alvetor.terminal.sns.chinaface.util.handler.DiaryListHandler;
import com.alvetor.terminal.sns.chinaface.util.handler.RecordHandler;
import com.alvetor.terminal.sns.chinaface.util.saxparser.CommonParser;
import com.alvetor.terminal.sns.chinaface.view.ProgressLoadingPopupWindow;

import java.util.List;

public class FunctionLookActivity extends Activity {
	private Button imgbutton_topback;
	private Button button_hotrecord;
	private Button button_hotpic;
	private Button button_hotblog;
	/**
	 * Adapter for the record or blog tab; the handlers cast it to RecordAdapter or
	 * DiaryListAdapter according to sign. Every tab switch and refresh sets it to null, so the
	 * next reply builds a fresh adapter instead of merging rows into the old tab's data.
	 */
	private BaseAdapter adapter;
	/**
	 * Sent as the startid parameter; 0 is sent as an empty string.
	 */
	private long minid = 0;
	private String MOVE_BEFORE = "before";
	private String MOVE_AFTER = "after";
	/**
	 * Sent as the ordertype parameter and used to choose whether new rows go to the head or the
	 * end of an existing adapter. While it is empty, every query method returns without sending a
	 * request.
	 */
	private String moveaction = "";
	private ListView listview;
	private ProgressLoadingPopupWindow loadingwindow;
	private long feed_startdateline;
	/**
	 * Rows of the album tab, used by the item click listener to turn a position into an album;
	 * null until an album reply arrives.
	 */
	private List<Item> listhotpics;
	/**
	 * Active tab: 1 records, 2 blog, 3 albums. It starts at 1 because onCreate loads records
	 * first, and each handler compares it so that a reply arriving after the user switched tabs is
	 * ignored.
	 */
	private int sign = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.function_look);
		imgbutton_topback = (Button) this.findViewById(R.id.imagebutton_function_topback);
		listview = (ListView) this.findViewById(R.id.lst_function_look);
		button_hotblog = (Button) this.findViewById(R.id.button_function_hotblog);
		button_hotpic = (Button) this.findViewById(R.id.button_function_hotpic);
		button_hotrecord = (Button) this.findViewById(R.id.button_function_hotrecord);
		// The record tab starts highlighted because it is the list loaded at the end of onCreate.
		button_hotrecord.setTextColor(getResources().getColor(R.color.color_whitestring));

		// Must be non-empty before the first query, or queryhotrecord would return without loading
		// anything.
		moveaction = MOVE_BEFORE;

		imgbutton_topback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FunctionLookActivity.this.finish();
			}
		});
		button_hotblog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				button_hotblog.setBackgroundDrawable(getResources().getDrawable(R.drawable.person_tab_select));
				button_hotpic.setBackgroundDrawable(getResources().getDrawable(R.drawable.person_tab_unselect));
				button_hotrecord.setBackgroundDrawable(getResources().getDrawable(R.drawable.person_tab_unselect));
				button_hotblog.setTextColor(getResources().getColor(R.color.color_whitestring));
				button_hotpic.setTextColor(getResources().getColor(R.color.color_stringblack));
				button_hotrecord.setTextColor(getResources().getColor(R.color.color_stringblack));
				// Resets the paging state before querying so that the reply creates a new adapter
				// for this tab. The three tab listeners differ only in which button is
				// highlighted, the sign value and the query called.
				moveaction = MOVE_BEFORE;
				minid = 0;
				sign = 2;
				adapter = null;
				listview.setAdapter(null);
				try {
					queryhotblog();
				} catch (Exception e) {
					Log.d("sns_chinaface_android", Log.getStackTraceString(e));
				}
			}
		});

		button_hotpic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				button_hotpic.setBackgroundDrawable(getResources().getDrawable(R.drawable.person_tab_select));
				button_hotrecord.setBackgroundDrawable(getResources().getDrawable(R.drawable.person_tab_unselect));
				button_hotblog.setBackgroundDrawable(getResources().getDrawable(R.drawable.person_tab_unselect));
				button_hotpic.setTextColor(getResources().getColor(R.color.color_whitestring));
				button_hotblog.setTextColor(getResources().getColor(R.color.color_stringblack));
				button_hotrecord.setTextColor(getResources().getColor(R.color.color_stringblack));
				moveaction = MOVE_BEFORE;
				minid = 0;
				sign = 3;
				adapter = null;
				// Clearing listhotpics makes item clicks do nothing until the album reply arrives.
				listhotpics = null;
				listview.setAdapter(null);
				try {
					queryhotpic();
				} catch (Exception e) {
					Log.d("sns_chinaface_android", Log.getStackTraceString(e));
				}
			}
		});

		button_hotrecord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				button_hotrecord.setBackgroundDrawable(getResources().getDrawable(R.drawable.person_tab_select));
				button_hotpic.setBackgroundDrawable(getResources().getDrawable(R.drawable.person_tab_unselect));
				button_hotblog.setBackgroundDrawable(getResources().getDrawable(R.drawable.person_tab_unselect));
				button_hotrecord.setTextColor(getResources().getColor(R.color.color_whitestring));
				button_hotpic.setTextColor(getResources().getColor(R.color.color_stringblack));
				button_hotblog.setTextColor(getResources().getColor(R.color.color_stringblack));
				moveaction = MOVE_BEFORE;
				minid = 0;
				sign = 1;
				adapter = null;
				listview.setAdapter(null);
				try {
					queryhotrecord();
				} catch (Exception e) {
					Log.d("sns_chinaface_android", Log.getStackTraceString(e));
				}

			}
		});

		listview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView arg0, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}
		});

		// Watches vertical drags on the list. A pull down of more than 100 pixels while the first
		// row is visible reloads the current tab from scratch. Smaller drags only set moveaction.
		listview.setOnTouchListener(new View.OnTouchListener() {
			private float starty;
			private float endy;
			private boolean isTouched = false;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// isTouched keeps a later DOWN from moving the start point before the gesture has
				// ended.
				case MotionEvent.ACTION_DOWN:
					if (!isTouched) {
						isTouched = true;
						starty = event.getY();
					}
					break;
				case MotionEvent.ACTION_UP:
					isTouched = false;
					endy = event.getY();
					// Example: starty 300 and endy 450 give endy - starty = 150, which exceeds
					// 100, so the list counts as pulled down. With endy 350 the difference is only
					// 50, so moveaction is cleared.
					if (starty - endy > 100) {
						// upward swipe: keep the direction set while moving
					} else if (endy - starty > 100) {
						moveaction = MOVE_AFTER;
						// A long pull down in the middle of the list only sets MOVE_AFTER. The
						// list is reloaded only when the top row is visible.
						if (listview.getFirstVisiblePosition() == 0) {
							// 需要对Adapter重新初始化
							adapter = null;
							listhotpics = null;
							listview.setAdapter(null);
							if (sign == 2) {
								try {
									queryhotblog();
								} catch (Exception e) {
									Log.d("sns_chinaface_android", Log.getStackTraceString(e));
								}
							}
							if (sign == 1) {
								try {
									queryhotrecord();
								} catch (Exception e) {
									Log.d("sns_chinaface_android", Log.getStackTraceString(e));
								}
							}
							if (sign == 3) {
								try {
									queryhotpic();
								} catch (Exception e) {
									Log.d("sns_chinaface_android", Log.getStackTraceString(e));
								}
							}
						}
					} else {
						// After a short tap or drag, moveaction is empty, so no query runs until a
						// tab click or a later drag sets it again.
						moveaction = "";
					}
					break;
				// While dragging, the sign of endy - starty keeps moveaction in step with the
				// direction: up gives MOVE_BEFORE, down gives MOVE_AFTER.
				case MotionEvent.ACTION_MOVE:
					if (!isTouched) {
						isTouched = true;
						starty = event.getY();
					} else {
						endy = event.getY();
					}
					if (endy - starty < 0) {
						moveaction = MOVE_BEFORE;
					} else if (endy - starty > 0) {
						moveaction = MOVE_AFTER;
					} else {
						moveaction = "";
					}
					break;
				default:
					break;
				}
				// Returning false leaves the event unconsumed, so the ListView still scrolls and
				// still delivers item clicks.
				return false;
			}
		});
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// only the album list opens a detail page
				if (sign != 3 || listhotpics == null) {
					return;
				}
				// The position indexes straight into listhotpics, the same list given to
				// AlbumListAdapter. The item is cast to AlbumItem, and its uid, album id, user
				// name and album name are passed as extras to AlbumPicsActivity.
				Item item = listhotpics.get(position);
				Bundle bundle = new Bundle();
				Intent intent = new Intent();
				bundle.putLong("uid", item.getUid());
				bundle.putLong("albumid", ((AlbumItem) item).getAlbumid());
				bundle.putString("albumuser", ((AlbumItem) item).getUsername());
				bundle.putString("albumname", ((AlbumItem) item).getAlbumname());
				intent.putExtras(bundle);
				intent.setClass(FunctionLookActivity.this, AlbumPicsActivity.class);
				startActivity(intent);
			}
		});

		// Initial load of the record tab, with moveaction already set to MOVE_BEFORE.
		try {
			queryhotrecord();
		} catch (Exception e) {
			Log.d("sns_chinaface_android", Log.getStackTraceString(e));
		}
	}

	/**
	 * 热点日志
	 * 
	 * @throws Exception
	 */
	private synchronized void queryhotblog() throws Exception {
		// An empty moveaction means the last gesture was too small to pick a direction, so no
		// request is sent.
		if (moveaction.equals("")) {
			return;
		} else {
			// The popup is created once and reused by all three query methods. Each handler and
			// onPause dismiss it.
			if (loadingwindow == null) {
				loadingwindow = new ProgressLoadingPopupWindow(FunctionLookActivity.this);
			}
			loadingwindow.showAtLocation(listview);
			// The Handler is built on the thread calling this method, which is the UI thread from
			// onCreate and the listeners, so handleMessage can update the list views directly.
			DiaryListHandler diarylisthandler = new DiaryListHandler(new Handler() {

				@SuppressWarnings("unchecked")
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// Any server text in the "message" key is shown as a toast before the rows are
					// processed.
					if (msg.getData() != null && msg.getData().containsKey("message")) {
						Toast.makeText(FunctionLookActivity.this, msg.getData().getString("message"), Toast.LENGTH_LONG).show();
					}
					// An arg1 of -1 logs the user out and opens the login screen; any rows in the
					// same message are ignored because arg1 is not 1. Rows that come back after
					// another tab was chosen are ignored too.
					if (msg.arg1 == -1) {
						UserHelp.logout("user.db", FunctionLookActivity.this, MODE_PRIVATE);
						Intent intent = new Intent();
						intent.setClass(FunctionLookActivity.this, LoginActivity.class);
						FunctionLookActivity.this.startActivity(intent);
					}
					if (msg.arg1 == 1 && sign == 2) {
						List<Item> list = (List<Item>) msg.obj;
						if (list != null && list.size() > 0) {
							// After a reset the adapter is null, so the first non-empty reply
							// creates a DiaryListAdapter keyed on "blogid" and attaches it.
							if (adapter == null) {
								adapter = new DiaryListAdapter(FunctionLookActivity.this, list, "blogid");
								listview.setAdapter(adapter);
							} else {
								// MOVE_AFTER (pull down) puts newer rows at the head, and
								// MOVE_BEFORE (push up) puts older rows at the end.
								if (moveaction.equalsIgnoreCase(MOVE_AFTER)) {
									((DiaryListAdapter) adapter).appendDatasToHead(list);
								} else if (moveaction.equalsIgnoreCase(MOVE_BEFORE)) {
									((DiaryListAdapter) adapter).appendDatasToEnd(list);
								}
								adapter.notifyDataSetChanged();
							}
						}
					}
					// The popup is dismissed for every message, including error and logout
					// replies, so it does not stay on screen after a failure.
					loadingwindow.dismiss();
				}

			});
			// The request is signed with the logged-in user from the Application object, which
			// must be set before this activity runs.
			UserItem user = ((ApplicationConstant) getApplication()).getLoginUser();
			RequestConstructor rc = new RequestConstructor("POST", "myapp/space.php?do=blog");
			rc.setRequestParameter("uid", user.getUid() + "");
			rc.setRequestParameter("view", "all");
			rc.setRequestParameter("orderby", "hot");
			rc.setRequestParameter("day", "7");
			rc.setRequestParameter("offset", "20");
			// Example: a minid of 0 sends startid "", and a minid of 1234 sends "1234".
			rc.setRequestParameter("startid", minid == 0 ? "" : minid + "");
			// The server receives the same "before" or "after" value that later decides where the
			// handler merges the rows.
			rc.setRequestParameter("ordertype", moveaction);
			rc.setRequestParameter("myuid", user.getUid() + "");
			rc.setRequestParameter("myauth", user.getMyAuth());
			rc.setRequestParameter("version", "CF_SNS_C201104180");
			rc.setRequestParameter("dateline", feed_startdateline + "");
			CommonParser cp = new CommonParser(rc, diarylisthandler);
			// CommonParser runs the request off the UI thread and reports through the handler, so
			// this method returns before any data arrives.
			new Thread(cp).start();
		}
	}

	/**
	 * 热点记录
	 * 
	 * @throws Exception
	 */
	private synchronized void queryhotrecord() throws Exception {
		// Same gating and popup handling as queryhotblog, but the request goes to the record
		// endpoint.
		if (moveaction.equals("")) {
			return;
		} else {
			if (loadingwindow == null) {
				loadingwindow = new ProgressLoadingPopupWindow(FunctionLookActivity.this);
			}
			loadingwindow.showAtLocation(listview);
			RecordHandler rh = new RecordHandler(new Handler() {

				@SuppressWarnings("unchecked")
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.getData() != null && msg.getData().containsKey("message")) {
						Toast.makeText(FunctionLookActivity.this, msg.getData().getString("message"), Toast.LENGTH_LONG).show();
					}
					if (msg.arg1 == -1) {
						UserHelp.logout("user.db", FunctionLookActivity.this, MODE_PRIVATE);
						Intent intent = new Intent();
						intent.setClass(FunctionLookActivity.this, LoginActivity.class);
						FunctionLookActivity.this.startActivity(intent);
					}
					// This handler does not check arg1 and fills the list whenever the message
					// carries an object and the record tab is still the one shown.
					if (msg.obj != null && sign == 1) {
						List<Item> listrecord = (List<Item>) msg.obj;
						// 追加
						if (listrecord != null && listrecord.size() > 0) {
							if (adapter == null) {
								// A non-empty reply after a reset creates a RecordAdapter with an
								// empty key string.
								adapter = new RecordAdapter(FunctionLookActivity.this, listrecord, "");
								listview.setAdapter(adapter);
							} else {
								// When an adapter already exists, MOVE_BEFORE appends older
								// records at the end and MOVE_AFTER prepends newer ones.
								if (moveaction.equalsIgnoreCase(MOVE_BEFORE)) {
									((RecordAdapter) adapter).appendDatasToEnd(listrecord);
								} else if (moveaction.equalsIgnoreCase(MOVE_AFTER)) {
									((RecordAdapter) adapter).appendDatasToHead(listrecord);
								}
								adapter.notifyDataSetChanged();
							}
						}
					}
					loadingwindow.dismiss();
				}

			});

			UserItem user = ((ApplicationConstant) getApplication()).getLoginUser();
			RequestConstructor rc = new RequestConstructor("POST", "myapp/space.php?do=doing");
			rc.setRequestParameter("uid", user.getUid() + "");
			rc.setRequestParameter("view", "all");
			rc.setRequestParameter("op", "getrecord");
			// Uses the same startid rule as the blog query, with perpage set to 20.
			rc.setRequestParameter("startid", minid == 0 ? "" : minid + "");
			rc.setRequestParameter("ordertype", moveaction);
			rc.setRequestParameter("perpage", "20");
			rc.setRequestParameter("myuid", user.getUid() + "");
			rc.setRequestParameter("myauth", user.getMyAuth());
			rc.setRequestParameter("version", "CF_SNS_C201104180");
			rc.setRequestParameter("dateline", feed_startdateline + "");

			CommonParser cp = new CommonParser(rc, rh);
			new Thread(cp).start();
		}
	}

	/**
	 * 热点照片
	 * 
	 * @throws Exception
	 */
	private void queryhotpic() throws Exception {
		// Even though the album request sends no ordertype, an empty moveaction still stops it.
		if (moveaction.equals("")) {
			return;
		} else {
			if (loadingwindow == null) {
				loadingwindow = new ProgressLoadingPopupWindow(FunctionLookActivity.this);
			}
			loadingwindow.showAtLocation(listview);
			AlbumHandler ah = new AlbumHandler(new Handler() {

				@SuppressWarnings("unchecked")
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.getData() != null && msg.getData().containsKey("message")) {
						Toast.makeText(FunctionLookActivity.this, msg.getData().getString("message"), Toast.LENGTH_LONG).show();
					}
					if (msg.arg1 == -1) {
						UserHelp.logout("user.db", FunctionLookActivity.this, MODE_PRIVATE);
						Intent intent = new Intent();
						intent.setClass(FunctionLookActivity.this, LoginActivity.class);
						FunctionLookActivity.this.startActivity(intent);
					}
					// Each reply replaces the whole album list with a new adapter, so albums are
					// never merged or paged; a reply that comes after another tab was chosen is
					// dropped.
					if (msg.obj != null && sign == 3) {
						listhotpics = (List<Item>) msg.obj;
						// An empty reply leaves the list without an adapter, because the tab click
						// or pull-down already cleared it.
						if (listhotpics.size() > 0) {
							listview.setAdapter(new AlbumListAdapter(FunctionLookActivity.this, listhotpics));
						}
					}

					loadingwindow.dismiss();
				}

			});
			UserItem user = ((ApplicationConstant) getApplication()).getLoginUser();
			// The album request sends no startid, ordertype or dateline, so moveaction here only
			// decides whether the request is sent at all.
			RequestConstructor rc = new RequestConstructor("POST", "myapp/space.php?do=album");
			rc.setRequestParameter("view", "all");
			rc.setRequestParameter("orderby", "hot");
			rc.setRequestParameter("day", "7");
			rc.setRequestParameter("uid", user.getUid() + "");
			rc.setRequestParameter("myuid", user.getUid() + "");
			rc.setRequestParameter("myauth", user.getMyAuth());
			rc.setRequestParameter("version", "CF_SNS_C201104180");

			CommonParser cp = new CommonParser(rc, ah);
			new Thread(cp).start();
		}
	}
	
	@Override
	 protected void onPause() {
	    super.onPause();
	    // Dismissing the popup on pause keeps it from staying attached while the activity is not
	    // in the foreground. A reply that arrives later dismisses it again.
	    if (loadingwindow != null)
	    	loadingwindow.dismiss();
	 }
}

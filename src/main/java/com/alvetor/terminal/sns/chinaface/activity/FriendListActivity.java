/*
 * Shows one user's friend list in four tabs (own friends, online, visitors, hot) and loads it from
 * the server. Each tab button clears the list and calls updateInterfaceAndData, or queryHFriend
 * for the hot tab. Either call starts a parser thread whose reply reaches a Handler on the main
 * thread, which builds the FriendListAdapter or adds rows to its head or end. A long vertical
 * swipe at either end of the list starts another load, with the paging cursor kept in nextstartid
 * and friendrequest_starttime. moveaction both gates each load and chooses head or end, and a
 * search box filters the loaded rows by username on every edit.
 */
package com.alvetor.terminal.sns.chinaface.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvetor.terminal.sns.chinaface.R;
import com.alvetor.terminal.sns.chinaface.adapter.FriendListAdapter;
import com.alvetor.terminal.sns.chinaface.entity.ApplicationConstant;
import com.alvetor.terminal.sns.chinaface.entity.blog.FriendItem;
import com.alvetor.terminal.sns.chinaface.entity.blog.UserItem;
import com.alvetor.terminal.sns.chinaface.network.HttpRequestHandler;
import com.alvetor.terminal.sns.chinaface.network.RequestConstructor;
import com.alvetor.terminal.sns.chinaface.util.UserHelp;
import com.alvetor.terminal.sns.chinaface.util.handler.FriendHandler;
import com.alvetor.terminal.sns.chinaface.util.saxparser.CommonParser;
import com.alvetor.terminal.sns.chinaface.util.saxparser.FriendParser;
import com.alvetor.terminal.sns.chinaface.view.ProgressLoadingPopupWindow;

import java.util.ArrayList;
import java.util.List;

public class FriendListActivity extends Activity {
	// UI
	private RelativeLayout relative_search;
	private Button imgbutton_topback;
	private Button button_allfriend;
	private Button button_onlinefriend;
	private Button button_visitfriend;
	private Button button_hotfriend;
	private Button button_friend_search_clear;
	private Button imgfriendlook;
	private EditText edit_friendsearch;
	/**
	 * Marker images under the four tabs; a tab click hides all four and then shows its own, so one
	 * is visible.
	 */
	private ImageView imgview_pointersign1, imgview_pointersign2,
			imgview_pointersign3, imgview_pointersign4;
	private TextView accountname;

	// List
	private ListView listview_friendlist;
	/**
	 * Working copy for the name filter: rebuilt from list_frienditems before each edit, then
	 * trimmed by searchfriend and handed to the adapter.
	 */
	private List<FriendItem.Friend> list;
	private BaseAdapter adapter;
	/**
	 * Rows the search filter starts from; after each reply to updateInterfaceAndData this holds
	 * every row in the adapter, not just the last page.
	 */
	private List<FriendItem.Friend> list_frienditems;

	// View : me, online, visitor, hot
	private String view = "me";
	/**
	 * Paging cursor: id of the edge row to page from; 0 means no cursor and is sent as an empty
	 * startid.
	 */
	private long nextstartid = 0l;
	/**
	 * Dateline of the edge row to page from, sent as dateline on the "me" tab only.
	 */
	private long friendrequest_starttime;
	/**
	 * Uid whose friends are listed: the "uid" extra when present, else the logged-in user.
	 */
	private long id;

	/**
	 * Sent as the request's type parameter; every assignment in this class sets it to "friend".
	 */
	private String type = "friend";

	// Web request
	private Handler handler;
	private ProgressLoadingPopupWindow loadingwindow;
	private HttpRequestHandler httprequest;
	private static String MOVE_BEFORE = "before";
	private static String MOVE_AFTER = "after";
	/**
	 * Gates loads (empty means skip) and picks where new rows go: MOVE_BEFORE appends older rows,
	 * MOVE_AFTER prepends newer ones.
	 */
	private String moveaction;
	private String msg = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friendlist);
		Log.d("sns_chinaface_android", "FriendListActivity on create.");
		// Set before the first load at the end of onCreate, whose guard would otherwise skip it.
		moveaction = MOVE_BEFORE;

		button_allfriend = (Button) findViewById(R.id.button_allfriend);
		button_onlinefriend = (Button) findViewById(R.id.button_onlinefriend);
		button_visitfriend = (Button) findViewById(R.id.button_visitfriend);
		button_hotfriend = (Button) findViewById(R.id.button_hotfriend);
		button_friend_search_clear = (Button) findViewById(R.id.button_friend_search_clear);
		imgfriendlook = (Button) findViewById(R.id.img_friend_look);
		edit_friendsearch = (EditText) findViewById(R.id.edittext_friendsearch);
		edit_friendsearch.clearFocus();
		relative_search = (RelativeLayout) findViewById(R.id.relative_friendsearch);

		imgview_pointersign1 = (ImageView) findViewById(R.id.imgview_pointersign1);
		imgview_pointersign2 = (ImageView) findViewById(R.id.imgview_pointersign2);
		imgview_pointersign3 = (ImageView) findViewById(R.id.imgview_pointersign3);
		imgview_pointersign4 = (ImageView) findViewById(R.id.imgview_pointersign4);
		listview_friendlist = (ListView) findViewById(R.id.lst_friendlist);
		imgbutton_topback = (Button) findViewById(R.id.imgbutton_topback);
		accountname = (TextView) findViewById(R.id.label_accountname);

		UserItem item = ((ApplicationConstant) getApplication()).getLoginUser();
		Bundle bundle = getIntent().getExtras();
		// Without a "uid" extra the list belongs to the logged-in user, and the title shows that
		// user's name.
		if (bundle == null || !bundle.containsKey("uid")) {
			id = item.getUid();
			accountname.setText(item.getUsername());
		} else {
			id = bundle.getLong("uid");
			accountname.setText(bundle.getString("username"));
		}

		imgfriendlook.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(FriendListActivity.this,
						FunctionSearchActivity.class);
				FriendListActivity.this.startActivity(intent);

			}
		});

		listview_friendlist.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollstate) {
			}

			public void onScroll(AbsListView view, int fistVisibleitem,
					int visibleItemCount, int totalItemCount) {
			}

		});

		button_friend_search_clear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				edit_friendsearch.setText("");
			}
		});

		// Swipe up at the end loads older entries, swipe down at the top reloads newer ones
		listview_friendlist.setOnTouchListener(new View.OnTouchListener() {
			private float starty;
			private float endy;
			private boolean isTouched = false;

			public boolean onTouch(View v, MotionEvent event) {
				// Cleared at the start of every event, so only a swipe recognised below leaves a
				// non-empty value for the load it starts.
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

					// Direction while the finger moves; the next event clears it again, so
					// ACTION_UP makes the decision that counts.
					if ((endy - starty) < 0) {
						moveaction = MOVE_BEFORE;
					} else if ((endy - starty) > 0) {
						moveaction = MOVE_AFTER;
					} else {
						moveaction = "";
					}
					break;
				case MotionEvent.ACTION_UP:
					isTouched = false;
					endy = event.getY();
					// Created empty and set on the list view so the casts and getItemId calls below
					// have an object to use, and a reply still pending shows its rows in it.
					if (adapter == null) {
						adapter = new FriendListAdapter(FriendListActivity.this,
								new ArrayList<FriendItem.Friend>(), "");
						listview_friendlist.setAdapter(adapter);
					}

					// The threshold is 100 pixels: starty 400 and endy 250 give 150, a swipe up; a
					// 60-pixel move in either direction loads nothing.
					if ((starty - endy) > 100.0F) {
						moveaction = MOVE_BEFORE;
						// Older rows are requested only when the last row is on screen, using that
						// row's dateline and id as the cursor.
						if (listview_friendlist.getLastVisiblePosition() == (listview_friendlist
								.getCount() - 1)) {
							friendrequest_starttime = ((FriendListAdapter) adapter)
									.getItemDateline(listview_friendlist
											.getCount() - 1);
							nextstartid = adapter.getItemId(listview_friendlist
									.getCount() - 1);
							try {
								// Only the "me" tab sends paging parameters, so the other tabs do
								// nothing on a swipe up at the end.
								if (view.equals("me")) {
									updateInterfaceAndData();
								}
							} catch (Exception e) {
								Log.d("sns_chinaface_android",
										Log.getStackTraceString(e));
							}
						}
					} else if ((endy - starty) > 100.0F) {
						moveaction = MOVE_AFTER;
						if (listview_friendlist.getFirstVisiblePosition() == 0) {
							try {

								nextstartid = adapter.getItemId(0);
								// The hot tab has no cursor: its list is dropped and reloaded in
								// full.
								if (view.equals("hot")) {
									list_frienditems = null;
									adapter = null;
									listview_friendlist.setAdapter(adapter);
									queryHFriend();
								} else {
									friendrequest_starttime = ((FriendListAdapter) adapter)
											.getItemDateline(0);
									// Online and visitor requests carry no cursor either, so their
									// list is cleared and refetched whole; on "me" the first row's
									// dateline and id ask for newer rows to prepend.
									if (view.equals("visitor")
											|| view.equals("online")) {
										nextstartid = 0;
										list_frienditems = null;
										adapter = null;
										listview_friendlist.setAdapter(adapter);
									}
									updateInterfaceAndData();
								}

							} catch (Exception e) {
								Log.d("sns_chinaface_android",
										Log.getStackTraceString(e));
							}
						}
					} else {
						moveaction = "";
					}
					break;
				default:
				}
				// Returning false lets the ListView still handle the same events and scroll as
				// usual.
				return false;
			}

		});
		listview_friendlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});

		button_allfriend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setAllPointerInvisible();
				imgview_pointersign1.setVisibility(View.VISIBLE);
				setAllButtonToWhite();
				button_allfriend
						.setBackgroundResource(R.drawable.message_tab_select);
				button_allfriend.setTextColor(getResources().getColor(
						R.color.color_whitestring));
				relative_search.setVisibility(View.VISIBLE);
				// Dropping the adapter and rows makes the first reply build a fresh adapter
				// instead of adding to the previous tab's rows.
				listview_friendlist.setAdapter(null);
				adapter = null;
				list_frienditems = null;
				// Needed so the load guard passes and, on "me", the request goes out with
				// ordertype "before".
				moveaction = MOVE_BEFORE;
				view = "me";
				type = "friend";
				// Clears any filter left from the previous tab.
				edit_friendsearch.setText("");
				// With no cursor the server is asked for the first page.
				nextstartid = 0;
				try {
					updateInterfaceAndData();
				} catch (Exception e) {
					Log.d("sns_chinaface_android", Log.getStackTraceString(e));
				}

			}
		});
		// Same reset as the all-friends tab, for the "online" view.
		button_onlinefriend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setAllPointerInvisible();
				imgview_pointersign2.setVisibility(View.VISIBLE);
				setAllButtonToWhite();
				button_onlinefriend
						.setBackgroundResource(R.drawable.message_tab_select);
				button_onlinefriend.setTextColor(getResources().getColor(
						R.color.color_whitestring));
				relative_search.setVisibility(View.VISIBLE);
				listview_friendlist.setAdapter(null);
				list_frienditems = null;
				adapter = null;
				moveaction = MOVE_BEFORE;
				view = "online";
				type = "friend";
				edit_friendsearch.setText("");
				nextstartid = 0;
				try {
					updateInterfaceAndData();
				} catch (Exception e) {
					Log.d("sns_chinaface_android", Log.getStackTraceString(e));
				}
			}
		});
		// Same reset for "visitor", but the search bar is hidden and its text is left as it was.
		button_visitfriend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setAllPointerInvisible();
				imgview_pointersign3.setVisibility(View.VISIBLE);
				setAllButtonToWhite();
				button_visitfriend
						.setBackgroundResource(R.drawable.message_tab_select);
				button_visitfriend.setTextColor(getResources().getColor(
						R.color.color_whitestring));
				relative_search.setVisibility(View.GONE);
				listview_friendlist.setAdapter(null);
				list_frienditems = null;
				adapter = null;
				moveaction = MOVE_BEFORE;
				view = "visitor";
				type = "friend";
				nextstartid = 0;
				try {
					updateInterfaceAndData();
				} catch (Exception e) {
					Log.d("sns_chinaface_android", Log.getStackTraceString(e));
				}
			}
		});

		// The hot tab loads through queryHFriend and leaves type and nextstartid as they were.
		button_hotfriend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setAllPointerInvisible();
				imgview_pointersign4.setVisibility(View.VISIBLE);
				setAllButtonToWhite();
				button_hotfriend
						.setBackgroundResource(R.drawable.message_tab_select);
				button_hotfriend.setTextColor(getResources().getColor(
						R.color.color_whitestring));
				relative_search.setVisibility(View.GONE);
				listview_friendlist.setAdapter(null);
				list_frienditems = null;
				adapter = null;
				moveaction = MOVE_BEFORE;
				view = "hot";
				queryHFriend();
			}
		});
		imgbutton_topback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				FriendListActivity.this.finish();
			}
		});

		edit_friendsearch.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.d("VALUE", "on text change");
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

				Log.d("VALUE", "before text change");
				// Rebuilt from all loaded rows before every edit, so each filter starts from the
				// full set; deleting letters widens the result again.
				list = new ArrayList<FriendItem.Friend>();
				if (list_frienditems == null) {
					list_frienditems = new ArrayList<FriendItem.Friend>();
				}
				for (int i = 0; i < list_frienditems.size(); i++) {
					list.add(list_frienditems.get(i));
				}
			}

			public void afterTextChanged(Editable s) {

				Log.d("VALUE", "after text change");
				msg = edit_friendsearch.getText().toString().trim();
				searchfriend(msg);
				Log.d("VALUE", msg);
			}

		});

		try {
			updateInterfaceAndData();
		} catch (Exception e) {
			Log.d("sns_chinaface_android", Log.getStackTraceString(e));
		}
	}

	/**
	 * Keeps in list only the friends whose username contains msg, a case-sensitive String.contains
	 * check; an empty or null msg keeps the full copy.
	 */
	private void searchfriend(String msg) {
		if (msg != null && !msg.equals("")) {
			int i = 0;
			while (list.size() > i) {
				FriendItem.Friend ff = list.get(i);
				boolean ishaving = false;

				// The index advances only when no row was removed, since removal shifts the next
				// row into slot i. For [ann, bob, anna] and "an", bob at 1 is removed, i stays 1,
				// anna is kept: result [ann, anna].
				if (!ff.getUsername().contains(msg)) {
					list.remove(i);
					ishaving = true;
				}
				if (!ishaving) {
					i++;
				}
			}
		}
		// Before the first reply there is no adapter, so the filtered rows are not shown.
		if (adapter != null) {
			((FriendListAdapter) adapter).setDatas(list);
			adapter.notifyDataSetChanged();
		}
	}

	private void setAllPointerInvisible() {
		imgview_pointersign1.setVisibility(View.INVISIBLE);
		imgview_pointersign2.setVisibility(View.INVISIBLE);
		imgview_pointersign3.setVisibility(View.INVISIBLE);
		imgview_pointersign4.setVisibility(View.INVISIBLE);
	}

	private void setAllButtonToWhite() {
		button_allfriend
				.setBackgroundResource(R.drawable.message_tab_unselect);
		button_onlinefriend
				.setBackgroundResource(R.drawable.message_tab_unselect);
		button_visitfriend
				.setBackgroundResource(R.drawable.message_tab_unselect);
		button_hotfriend.setBackgroundResource(R.drawable.message_tab_unselect);
		int grey = getResources().getColor(R.color.color_stringgrey);
		button_allfriend.setTextColor(grey);
		button_onlinefriend.setTextColor(grey);
		button_visitfriend.setTextColor(grey);
		button_hotfriend.setTextColor(grey);
	}

	@Override
	protected void onResume() {
		Log.d("sns_chinaface_android", "FriendListActivity on resume.");
		super.onResume();
		// Restores a non-empty moveaction, since a touch on the list can leave it empty and both
		// load methods skip work while it is.
		moveaction = MOVE_BEFORE;
	}

	/**
	 * Loads one page for the current tab; does nothing while moveaction is empty, which the touch
	 * listener sets at the start of every touch event. Results arrive on the main thread through a
	 * Handler that replaces the previous one, so an earlier request still in flight posts to the
	 * older handler, which drops its rows once another tab is shown.
	 */
	public synchronized void updateInterfaceAndData() throws Exception {

		if (!moveaction.equalsIgnoreCase("")) {
			if (loadingwindow == null) {
				loadingwindow = new ProgressLoadingPopupWindow(this);
			}
			// The popup stays up until the reply's handleMessage dismisses it, or onPause does.
			loadingwindow.showAtLocation(listview_friendlist);

			// Captured when the request is sent, so head-or-end and the tab check use the values
			// from that moment.
			final String action = moveaction;
			final String tabview = view;
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.getData() != null
							&& msg.getData().containsKey("message")) {
						Toast.makeText(FriendListActivity.this,
								msg.getData().getString("message"),
								Toast.LENGTH_LONG).show();
					}
					// arg1 of -1 clears the stored login in user.db and opens LoginActivity; this
					// activity does not call finish here.
					if (msg.arg1 == -1) {
						UserHelp.logout("user.db",
								FriendListActivity.this, MODE_PRIVATE);
						Intent intent = new Intent();
						intent.setClass(FriendListActivity.this,
								LoginActivity.class);
						FriendListActivity.this.startActivity(intent);
					}

					// A non-null empty list changes nothing on screen. When the adapter already
					// exists, a request sent as MOVE_AFTER prepends and one sent as MOVE_BEFORE
					// appends, whatever a later touch left in moveaction.
					if (msg.obj != null && tabview.equals(view)) {
						list_frienditems = (List<FriendItem.Friend>) msg.obj;
						if (list_frienditems.size() > 0) {
							if (adapter == null) {
								adapter = new FriendListAdapter(
										FriendListActivity.this,
										list_frienditems, "");
								listview_friendlist.setAdapter(adapter);

							} else {
								if (action.equalsIgnoreCase(MOVE_AFTER)) {
									((FriendListAdapter) adapter)
											.appendDatasToHead(list_frienditems);
								} else if (action
										.equalsIgnoreCase(MOVE_BEFORE)) {
									((FriendListAdapter) adapter)
											.appendDatasToEnd(list_frienditems);
								}
								adapter.notifyDataSetChanged();
							}
						}
						// The name filter works on every page loaded so far, not just this one.
						if (adapter != null) {
							list_frienditems = ((FriendListAdapter) adapter).getDatas();
						}
					}
					// Runs for every message, including replies dropped by the tab check, so the
					// popup never waits for a second reply.
					loadingwindow.dismiss();
				}
			};
			// The request is built on the main thread by getGoodFriends, which reads view,
			// moveaction and the cursor fields now, before the thread starts.
			FriendHandler fh = new FriendHandler(handler);
			CommonParser cp = new CommonParser(getGoodFriends(view, type), fh);
			new Thread(cp).start();

		}
	}

	/**
	 * Builds the POST to the friend endpoint with the login user's uid and auth, the listed uid,
	 * the view and the type; paging fields are added only for the "me" view.
	 */
	public RequestConstructor getGoodFriends(String view, String type)
			throws Exception {
		// Ensures the search filter has a list to copy even before any reply.
		if (list_frienditems == null) {
			list_frienditems = new ArrayList<FriendItem.Friend>();
		}
		UserItem item = ((ApplicationConstant) getApplication()).getLoginUser();
		if (httprequest == null) {
			httprequest = new HttpRequestHandler();
		}

		RequestConstructor rc = new RequestConstructor("POST",
				"myapp/space.php?do=friend");
		rc.setRequestParameter("myuid", "" + item.getUid());
		rc.setRequestParameter("myauth", item.getMyAuth());
		rc.setRequestParameter("uid", "" + id);
		rc.setRequestParameter("view", view);
		rc.setRequestParameter("type", type);

		if (view.equals("me")) {
			rc.setRequestParameter("dateline", "" + friendrequest_starttime);
			// moveaction is "before" or "after" here, because updateInterfaceAndData calls this
			// only when it is non-empty.
			rc.setRequestParameter("ordertype", moveaction);
			rc.setRequestParameter(
					"startid",
					""
							+ (nextstartid == 0 ? "" : nextstartid));
			rc.setRequestParameter("perpage", "20");
		}
		rc.setRequestParameter("version", "CF_SNS_C201104180");
		return rc;
	}

	/**
	 * Loads the hot list through FriendParser with the same guard, popup and reply Handler as
	 * updateInterfaceAndData; the request uses the logged-in user's uid, not the listed uid.
	 */
	public synchronized void queryHFriend() {
		if (!moveaction.equalsIgnoreCase("")) {
			if (loadingwindow == null) {
				loadingwindow = new ProgressLoadingPopupWindow(this);
			}
			loadingwindow.showAtLocation(listview_friendlist);

			final String action = moveaction;
			final String tabview = view;
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);

					if (msg.getData() != null
							&& msg.getData().containsKey("message")) {
						Toast.makeText(FriendListActivity.this,
								msg.getData().getString("message"),
								Toast.LENGTH_LONG).show();
					}
					if (msg.arg1 == -1) {
						UserHelp.logout("user.db",
								FriendListActivity.this, MODE_PRIVATE);
						Intent intent = new Intent();
						intent.setClass(FriendListActivity.this,
								LoginActivity.class);
						FriendListActivity.this.startActivity(intent);
					}

					// Unlike updateInterfaceAndData, list_frienditems keeps only this reply's
					// rows, so the search filter sees only those.
					if (msg.obj != null && tabview.equals(view)) {
						list_frienditems = (List<FriendItem.Friend>) msg.obj;
						if (list_frienditems.size() > 0) {
							if (adapter == null) {
								adapter = new FriendListAdapter(
										FriendListActivity.this,
										list_frienditems, "");
								listview_friendlist.setAdapter(adapter);
							} else {
								if (action.equalsIgnoreCase(MOVE_AFTER)) {
									((FriendListAdapter) adapter)
											.appendDatasToHead(list_frienditems);
								} else if (action
										.equalsIgnoreCase(MOVE_BEFORE)) {
									((FriendListAdapter) adapter)
											.appendDatasToEnd(list_frienditems);
								}
								adapter.notifyDataSetChanged();
							}
						}
					}
					loadingwindow.dismiss();
				}

			};
			UserItem item = ((ApplicationConstant) getApplication())
					.getLoginUser();
			// If the parser cannot be created, the error is logged and the popup shown above stays
			// up until onPause.
			try {
				FriendParser fp = new FriendParser(handler, item);
				fp.setRequestArgs(item.getUid(), "hfriend");
				new Thread(fp).start();
			} catch (Exception e) {
				Log.d("sns_chinaface_android", Log.getStackTraceString(e));
			}

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the loading popup while the screen is paused; a reply that arrives later calls
		// dismiss again.
		if (loadingwindow != null) {
			loadingwindow.dismiss();
		}
	}
}

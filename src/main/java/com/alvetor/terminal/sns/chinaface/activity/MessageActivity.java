/*
 * Shows a three-tab message screen (notices with friend requests, wall comments, private messages)
 * in one ListView. Each tab keeps its own adapter, created from its first non-empty reply and
 * reused when the tab is chosen again. Each asyncLoad method builds a POST request with
 * RequestConstructor and wraps a main-thread Handler in a parsing handler. It then runs a
 * CommonParser on a new Thread, and the Handler callback creates or extends the adapter. The
 * shared field moveaction carries the swipe direction: the touch listener sets it along with the
 * paging cursors, and the list loads do nothing while it is empty. A reply whose arg1 is -1 logs
 * the user out and opens LoginActivity.
 */
package com.alvetor.terminal.sns.chinaface.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvetor.terminal.sns.chinaface.R;
import com.alvetor.terminal.sns.chinaface.adapter.MessageListAdapter;
import com.alvetor.terminal.sns.chinaface.adapter.NoticeListAdapter;
import com.alvetor.terminal.sns.chinaface.adapter.PrivateMessageListAdapter;
import com.alvetor.terminal.sns.chinaface.entity.ApplicationConstant;
import com.alvetor.terminal.sns.chinaface.entity.Item;
import com.alvetor.terminal.sns.chinaface.entity.blog.CommentItem;
import com.alvetor.terminal.sns.chinaface.entity.blog.NoticeItem;
import com.alvetor.terminal.sns.chinaface.entity.blog.PrivateMessageItem;
import com.alvetor.terminal.sns.chinaface.entity.blog.UserItem;
import com.alvetor.terminal.sns.chinaface.network.RequestConstructor;
import com.alvetor.terminal.sns.chinaface.util.UserHelp;
import com.alvetor.terminal.sns.chinaface.util.handler.CommentHandler;
import com.alvetor.terminal.sns.chinaface.util.handler.FriendRequestHandler;
import com.alvetor.terminal.sns.chinaface.util.handler.NoticeHandler;
import com.alvetor.terminal.sns.chinaface.util.handler.PMHandler;
import com.alvetor.terminal.sns.chinaface.util.saxparser.CommonParser;
import com.alvetor.terminal.sns.chinaface.view.ProgressLoadingPopupWindow;

import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * All three tabs share listview_message; the tab on show is known only by the visibility of the
 * imgview_mid_sign views and the adapter currently attached.
 */
public class MessageActivity extends Activity {

	private ListView listview_message;
	private Button button_message, button_announce, button_pm;// 消息、通知、以及私有消息
	private TextView label_title;// 中间显示的当前菜单的文字信息
	/**
	 * Tab markers: sign1 for notices, sign2 for comments, sign3 for private messages. The reply
	 * handlers check these to decide whether a newly created adapter should be attached to the
	 * list right away.
	 */
	private ImageView imgview_mid_sign1,imgview_mid_sign2,imgview_mid_sign3;

	/**
	 * Each adapter stays null until its tab gets a non-empty reply, and is then kept for the life
	 * of the activity.
	 */
	private BaseAdapter adapter_commentlist;// 消息列表
	private BaseAdapter adapter_noticelist;// 通告
	private BaseAdapter adapter_privatemsglist;// 私有消息

	private long message_startid;// 从第几条开始获取评论消息
	private long message_startdateline;// 从哪个时间开始获取评论消息
	/**
	 * Paging cursor for notices, sent as startid and dateline. Both are 0 until the touch listener
	 * copies them from the first or last notice row.
	 */
	private long notice_startid;
	private long notice_startdateline;
	private long privatemessage_startid;

	/**
	 * Paging cursor for friend requests, sent as starttime with the friend-request query; it is
	 * taken from the first or last friend-request row.
	 */
	private long friendrequest_starttime;

	/**
	 * Created lazily by the first load and shared by every load; the reply handlers and onPause
	 * dismiss it.
	 */
	private ProgressLoadingPopupWindow loadingWindow;

	/**
	 * MOVE_BEFORE is sent as ordertype when the user swipes up at the list end, and its rows are
	 * appended to the end. MOVE_AFTER is sent when the user pulls down at the top, and its rows go
	 * to the head.
	 */
	private static final String MOVE_BEFORE = "before";
	private static final String MOVE_AFTER = "after";
	private String moveaction;// 判断用户是向上滑动还是向下滑动

	/**
	 * Supplies the uid and auth value sent with every request; it is reread in onResume.
	 */
	private UserItem currentLoginUser;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message);

		// Starts with a direction so that the initial asyncLoadAnnounce call at the end of
		// onCreate passes its empty-direction guard.
		moveaction = MOVE_BEFORE;
		// The cast requires the application class to be ApplicationConstant.
		currentLoginUser = ((ApplicationConstant) getApplicationContext())
				.getLoginUser();

		button_message = (Button) findViewById(R.id.button_message);
		button_announce = (Button) findViewById(R.id.button_announce);
		button_pm = (Button) findViewById(R.id.button_pm);

		label_title = (TextView) findViewById(R.id.label_title);
		imgview_mid_sign1 = (ImageView)findViewById(R.id.imgview_mid_sign1);
		imgview_mid_sign2 = (ImageView)findViewById(R.id.imgview_mid_sign2);
		imgview_mid_sign3 = (ImageView)findViewById(R.id.imgview_mid_sign3);

		listview_message = (ListView) findViewById(R.id.list_msglist);

		// One listener serves all three tabs and picks the tab by view id.
		ButtonClickListener listener = new ButtonClickListener();
		button_message.setOnClickListener(listener);
		button_announce.setOnClickListener(listener);
		button_pm.setOnClickListener(listener);

		/* 仅滑动滚动条位置时，触发事件 */
		listview_message.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		/* 点击列表元素事件 */
		listview_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// The action depends on which tab's adapter is attached; rows in the comment list
				// do nothing when clicked.
				BaseAdapter adapter = (BaseAdapter) listview_message
						.getAdapter();
				// Only NoticeItem rows whose type equals "wall", ignoring case, open a detail
				// dialog. Rows of other Item types in the notice list are ignored.
				if (adapter instanceof NoticeListAdapter) {
					if (adapter.getItem(position) instanceof NoticeItem) {
						NoticeItem item = (NoticeItem) adapter.getItem(position);
						if (item.getType().equalsIgnoreCase("wall")) {
							try {
								// Fetches the single wall comment by its cid and shows it in a
								// dialog with a reply button.
								asyncLoadSingleMessage(item.getCid());
							} catch (Exception e) {
								Log.d("sns_chinaface_android",
										Log.getStackTraceString(e));
							}
						}
					}
				}
				// Opens the conversation screen, passing the row's pmid and touid as long extras.
				if (adapter instanceof PrivateMessageListAdapter) {
					PrivateMessageItem item = (PrivateMessageItem) adapter
							.getItem(position);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putLong("pmid", item.getPmid());
					bundle.putLong("touid", item.getTouid());
					intent.putExtras(bundle);
					intent.setClass(MessageActivity.this,
							PrivateMessageDetailActivity.class);
					startActivity(intent);
				}

			}
		});

		/* 滚动条上下滚动事件 */
		listview_message.setOnTouchListener(new View.OnTouchListener() {
			// starty is set by the first down, or by a move with no down before it; endy follows
			// the finger.
			private float starty;
			private float endy;
			private boolean isTouched = false; // 是否点击住屏幕

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every event starts by clearing the direction, so a down event alone, or a move
				// with no net change, leaves it empty.
				moveaction = "";
				switch (event.getAction()) {
				// Only the first down of a gesture records the start; isTouched stays true until
				// the up event.
				case MotionEvent.ACTION_DOWN: {
					if (isTouched == false) {
						isTouched = true;
						starty = event.getY();
					}

				}
					break;
				// A move with no earlier down starts the gesture here instead; later moves update
				// endy.
				case MotionEvent.ACTION_MOVE: {
					if (isTouched == false) {
						isTouched = true;
						starty = event.getY();
					} else {
						endy = event.getY();
					}

					// Screen y grows downward, so a negative difference means the finger moved up,
					// which asks for older rows.
					if (endy - starty < 0) {
						moveaction = MOVE_BEFORE;
					} else if (endy - starty > 0) {
						moveaction = MOVE_AFTER;
					} else {
						moveaction = "";
					}
				}
					break;
				// A gesture counts as a swipe only beyond 100 pixels. For example, starty 500 and
				// endy 350 give 150 and MOVE_BEFORE; starty 300 and endy 380 give 80, so the
				// direction stays empty and nothing loads.
				case MotionEvent.ACTION_UP: {
					isTouched = false;
					endy = event.getY();
					if (starty - endy > 100) {
						moveaction = MOVE_BEFORE;
						// Swiping up loads more only when the last row is already visible, that is
						// when the list is scrolled to its end.
						if (listview_message.getLastVisiblePosition() == listview_message
								.getCount() - 1) {
							BaseAdapter adapter = (BaseAdapter) listview_message
									.getAdapter();
							// The notice tab pages two sources, so it takes a cursor from the last
							// notice and another from the last friend request.
							if (adapter instanceof NoticeListAdapter) {
								notice_startid = ((NoticeListAdapter) adapter)
										.getLastNoticeId();
								notice_startdateline = ((NoticeListAdapter) adapter)
										.getLastNoticeDateline();
								friendrequest_starttime = ((NoticeListAdapter) adapter)
										.getLastFriendRequestDateline();
								try {
									asyncLoadAnnounce();
								} catch (Exception e) {
									Log.d("sns_chinaface_android",
											Log.getStackTraceString(e));
								}
							} else if (adapter instanceof MessageListAdapter) {
								// The cursor comes from the last row; with 20 rows the index is
								// 19.
								message_startid = ((MessageListAdapter) adapter)
										.getItemId(listview_message.getCount() - 1);
								message_startdateline = ((MessageListAdapter) adapter)
										.getItemDateline(listview_message.getCount() - 1);
								try {
									asyncLoadMessage();
								} catch (Exception e) {
									Log.d("sns_chinaface_android",
											Log.getStackTraceString(e));
								}
							} else if (adapter instanceof PrivateMessageListAdapter) {
								// do nothing
							}

						}
					} else if (endy - starty > 100) {
						// 向上
						moveaction = MOVE_AFTER;
						// Pulling down loads newer rows only when the first row is visible.
						if (listview_message.getFirstVisiblePosition() == 0) {
							BaseAdapter adapter = (BaseAdapter) listview_message
									.getAdapter();
							// Newer notices and friend requests are asked for from the first row
							// of each kind.
							if (adapter instanceof NoticeListAdapter) {
								notice_startid = ((NoticeListAdapter) adapter)
										.getFirstNoticeId();
								notice_startdateline = ((NoticeListAdapter) adapter)
										.getFirstNoticeDateline();
								friendrequest_starttime = ((NoticeListAdapter) adapter)
										.getFirstFriendRequestDateline();

								try {
									asyncLoadAnnounce();
								} catch (Exception e) {
									Log.d("sns_chinaface_android",
											Log.getStackTraceString(e));
								}
							} else if (adapter instanceof MessageListAdapter) {
								// The comment cursor comes from row 0, the newest shown.
								message_startid = ((MessageListAdapter) adapter)
										.getItemId(0);
								message_startdateline = ((MessageListAdapter) adapter)
										.getItemDateline(0);
								try {
									asyncLoadMessage();
								} catch (Exception e) {
									Log.d("sns_chinaface_android",
											Log.getStackTraceString(e));
								}
							} else if (adapter instanceof PrivateMessageListAdapter) {
								// For private messages, the first row's id is stored, and the
								// whole list is then reloaded.
								privatemessage_startid = ((PrivateMessageListAdapter) adapter)
										.getItemId(0);
								try {
									asyncLoadPrivateMessage();
								} catch (Exception e) {
									Log.d("sns_chinaface_android",
											Log.getStackTraceString(e));
								}
							}

						}
					} else {
						moveaction = "";
					}
				}
					break;
				}
				// Returning false lets the ListView still handle the same touch for scrolling and
				// item clicks.
				return false;
			}
		});

		/* 加载通知列表 */
		try {
			asyncLoadAnnounce();
		} catch (Exception e) {
			Log.d("sns_chinaface_android", Log.getStackTraceString(e));
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resets the direction, so the next tab load is not blocked by an empty value left from
		// the last gesture.
		moveaction = MOVE_BEFORE;
		// Rereads the user so that later requests use the login held by the application at resume
		// time.
		currentLoginUser = ((ApplicationConstant) getApplication()).getLoginUser();
	}

	/**
	 * 加载页面通知信息
	 */
	private void asyncLoadAnnounce() throws ParserConfigurationException,
			SAXException {

		// With no direction, no request is sent and no loading window is shown.
		if (!moveaction.equals("")) {
			if (loadingWindow == null) {
				loadingWindow = new ProgressLoadingPopupWindow(this);
			}
			loadingWindow.showAtLocation(listview_message);

			// Sends a page of 20 notices older or newer than the cursor, in the order given by
			// ordertype. A second request for friend requests is started below, and both replies
			// feed the same adapter.
			String url = "myapp/space.php?do=notice";
			RequestConstructor requestConstructor = new RequestConstructor(
					"POST", url);
			requestConstructor.setRequestParameter("perpage", "20");// 每页20个
			requestConstructor.setRequestParameter("ordertype", moveaction);
			requestConstructor.setRequestParameter("startid", "" + notice_startid);
			requestConstructor.setRequestParameter("myuid", "" + currentLoginUser.getUid());
			requestConstructor.setRequestParameter("myauth", currentLoginUser.getMyAuth());
			requestConstructor.setRequestParameter("version","CF_SNS_C201104180");
			requestConstructor
					.setRequestParameter("dateline", "" + notice_startdateline);

			final String action = moveaction;
			// The handler passes in its Message an optional "message" text shown as a toast, an
			// arg1 of -1 for a rejected login, and the item list in obj.
			NoticeHandler resultHandler = new NoticeHandler(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.getData() != null) {
						if (msg.getData().containsKey("message")) {
							Toast.makeText(MessageActivity.this,
									msg.getData().getString("message"),
									Toast.LENGTH_LONG).show();
						}
					}
					// The user's saved login in user.db is cleared before the login screen is
					// opened.
					if (msg.arg1 == -1) {
						UserHelp.logout("user.db",
								MessageActivity.this, MODE_PRIVATE);
						Intent intent = new Intent();
						intent.setClass(MessageActivity.this,LoginActivity.class);
						startActivity(intent);
					}
					// A null or empty list leaves the adapter unchanged. This handler does not
					// dismiss the loading window; the friend-request handler does.
					if (msg.obj != null) {
						List<Item> list_noticeitems = (List<Item>) msg.obj;
						if (list_noticeitems != null
								&& list_noticeitems.size() > 0) {
							if (adapter_noticelist == null) {
								adapter_noticelist = new NoticeListAdapter(
										MessageActivity.this,
										list_noticeitems);
								// The list shows the rows only while their tab is still chosen;
								// otherwise the tab shows them when it is pressed.
								if (imgview_mid_sign1.getVisibility() == View.VISIBLE)
									listview_message
											.setAdapter(adapter_noticelist);
							} else {
								// The direction is the one the request was sent with, so a touch
								// before the reply arrives does not move or drop the rows.
								if (action
										.equalsIgnoreCase(MOVE_BEFORE)) {
									((NoticeListAdapter) adapter_noticelist)
											.appendDatasToEnd(list_noticeitems);
								} else if (action
										.equalsIgnoreCase(MOVE_AFTER)) {
									((NoticeListAdapter) adapter_noticelist)
											.appendDatasToHead(list_noticeitems);
								}
								// Needed so the ListView redraws the rows just added to the
								// existing adapter.
								adapter_noticelist.notifyDataSetChanged();
							}
						}
					}
				}
			});
			// CommonParser runs as a Runnable on a new thread, and no reference to the thread is
			// kept.
			CommonParser parser = new CommonParser(requestConstructor,
					resultHandler);
			new Thread(parser).start();

			// The friend-request query pages by a start time rather than an id, with the same page
			// size and direction.
			String friendUrl = "myapp/cp.php?ac=friend";
			RequestConstructor frequestConstrutor = new RequestConstructor(
					"POST", friendUrl);
			frequestConstrutor.setRequestParameter("uid", ""
					+ currentLoginUser.getUid());
			frequestConstrutor.setRequestParameter("op", "request");
			frequestConstrutor.setRequestParameter("starttime", ""
					+ friendrequest_starttime);
			frequestConstrutor.setRequestParameter("perpage", 20 + "");
			frequestConstrutor.setRequestParameter("ordertype", moveaction);
			frequestConstrutor.setRequestParameter("myuid", ""
					+ currentLoginUser.getUid());
			frequestConstrutor.setRequestParameter("myauth", currentLoginUser.getMyAuth());
			frequestConstrutor.setRequestParameter("version","CF_SNS_C201104180");
			FriendRequestHandler friendRequestHandler = new FriendRequestHandler(
					new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							if (msg.getData() != null) {
								if (msg.getData().containsKey("message")) {
									Toast.makeText(MessageActivity.this,
											msg.getData().getString("message"),
											Toast.LENGTH_LONG).show();
								}
							}
							// Unlike the notice reply, this list is used only when arg1 is 1.
							if (msg.arg1 == 1
									&& msg.obj != null) {
								List<Item> list_friendRequestItems = (List<Item>) msg.obj;
								if (list_friendRequestItems.size() > 0) {
									// Whichever of the two replies arrives first creates the
									// notice adapter, and the other adds to it. For example, if
									// notices arrive first with MOVE_BEFORE, the friend requests
									// are then appended after them.
									if (adapter_noticelist == null) {
										adapter_noticelist = new NoticeListAdapter(
												MessageActivity.this,
												list_friendRequestItems);
										if (imgview_mid_sign1.getVisibility() == View.VISIBLE)
											listview_message
													.setAdapter(adapter_noticelist);
									} else {
										if (action
												.equalsIgnoreCase(MOVE_BEFORE)) {
											((NoticeListAdapter) adapter_noticelist)
													.appendDatasToEnd(list_friendRequestItems);
										} else if (action
												.equalsIgnoreCase(MOVE_AFTER)) {
											((NoticeListAdapter) adapter_noticelist)
													.appendDatasToHead(list_friendRequestItems);
										}
										adapter_noticelist
												.notifyDataSetChanged();
									}
								}
							}
							// The logout check runs after the list is handled, so rows from this
							// reply are still added before the login screen opens.
							if (msg.arg1 == -1) {
								UserHelp.logout("user.db",
										MessageActivity.this, MODE_PRIVATE);
								Intent intent = new Intent();
								intent.setClass(MessageActivity.this,LoginActivity.class);
								startActivity(intent);
							}
							// Closes the window for both notice and friend-request loads, whether
							// or not the notice reply has arrived yet.
							loadingWindow.dismiss();
						}
					});

			CommonParser parser1 = new CommonParser(frequestConstrutor,
					friendRequestHandler);
			new Thread(parser1).start();
		}
	}

	/**
	 * Unlike the list loads, this does not check moveaction, so a click always sends the request.
	 */
	private void asyncLoadSingleMessage(long cid)
			throws ParserConfigurationException, SAXException {
		// If the user is not loaded yet, it is read from the application before uid and auth are
		// used.
		if (currentLoginUser == null) {
			currentLoginUser = ((ApplicationConstant) getApplicationContext())
					.getLoginUser();
		}

		if (loadingWindow == null) {
			loadingWindow = new ProgressLoadingPopupWindow(this);
		}
		loadingWindow.showAtLocation(listview_message);

		// Asks the wall endpoint for the single comment with this cid.
		String url = "myapp/space.php?do=wall";
		RequestConstructor requestConstructor = new RequestConstructor("POST",
				url);
		requestConstructor.setRequestParameter("uid", currentLoginUser.getUid()
				+ "");
		requestConstructor.setRequestParameter("cid", cid + "");
		requestConstructor.setRequestParameter("myuid", currentLoginUser
				.getUid()
				+ "");
		requestConstructor.setRequestParameter("myauth",
				currentLoginUser.getMyAuth());
		requestConstructor.setRequestParameter("version",
				"CF_SNS_C201104180");
		CommentHandler handler = new CommentHandler(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.getData() != null) {
					if (msg.getData().containsKey("message")) {
						Toast.makeText(MessageActivity.this,
								msg.getData().getString("message"),
								Toast.LENGTH_LONG).show();
					}
				}
				if (msg.arg1 == -1) {
					UserHelp.logout("user.db",
							MessageActivity.this, MODE_PRIVATE);
					Intent intent = new Intent();
					intent.setClass(MessageActivity.this, LoginActivity.class);
					startActivity(intent);
				}
				if (msg.obj != null) {
					List<Item> list_commentitems = (List<Item>) msg.obj;
					// The dialog is shown only when the reply holds exactly one item; with none or
					// several, only the loading window is dismissed.
					if (list_commentitems != null
							&& list_commentitems.size() == 1) {
						final CommentItem commentItem = (CommentItem) list_commentitems
								.get(0);

						// The dialog text is the comment, a line break, then the author and the
						// reply text joined by a fixed label.
						new AlertDialog.Builder(MessageActivity.this)
								.setTitle(R.string.title_msgdetail)
								.setMessage(
										commentItem.getMessage()
												+ "\n"
												+ commentItem.getAuthor()
												+ "回复："
												+ commentItem.getMessage1())
								.setPositiveButton(
										R.string.recordrecall,
										new DialogInterface.OnClickListener() {
											// Opens NewRecordActivity in reply mode, targeting
											// this comment's cid and its author's id.
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												Intent intent = new Intent();
												Bundle bundle = new Bundle();
												bundle.putInt("recordtype", ApplicationConstant.OP_REPLYMESSAGE);
												bundle.putLong("targetid",
														commentItem.getCid());
												bundle.putLong(
														"targetownerid",
														commentItem.getAuthorid());
												intent.putExtras(bundle);
												intent.setClass(
														MessageActivity.this,
														NewRecordActivity.class);
												startActivity(intent);
											}
										}

								).show();
					}
				}
				loadingWindow.dismiss();
			}
		});

		CommonParser parser = new CommonParser(requestConstructor, handler);
		new Thread(parser).start();
	}

	/**
	 * 加载评论列表信息
	 */
	private void asyncLoadMessage() throws ParserConfigurationException,
			SAXException {

		// Loads a page of 20 wall comments for the user, with view set to me, older or newer than
		// message_startid and message_startdateline depending on the direction.
		if (!moveaction.equals("")) {
			if (loadingWindow == null) {
				loadingWindow = new ProgressLoadingPopupWindow(this);
			}
			loadingWindow.showAtLocation(listview_message);

			String url = "myapp/space.php?do=wall";
			RequestConstructor requestConstructor = new RequestConstructor(
					"POST", url);
			requestConstructor.setRequestParameter("uid", currentLoginUser
					.getUid()
					+ "");
			requestConstructor.setRequestParameter("view", "me");
			requestConstructor.setRequestParameter("perpage", "20");// 每页20个
			requestConstructor.setRequestParameter("ordertype", moveaction);
			requestConstructor.setRequestParameter("startid", ""
					+ message_startid);
			requestConstructor.setRequestParameter("myuid", "" + currentLoginUser.getUid());
			requestConstructor.setRequestParameter("myauth", currentLoginUser.getMyAuth());
			requestConstructor.setRequestParameter("version","CF_SNS_C201104180");
			requestConstructor.setRequestParameter("dateline", ""+ message_startdateline);

			final String action = moveaction;
			CommentHandler resultHandler = new CommentHandler(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.getData() != null) {
						if (msg.getData().containsKey("message")) {
							Toast.makeText(MessageActivity.this,
									msg.getData().getString("message"),
									Toast.LENGTH_LONG).show();
						}
					}
					if (msg.arg1 == -1) {
						UserHelp.logout("user.db",
								MessageActivity.this, MODE_PRIVATE);
						Intent intent = new Intent();
						intent.setClass(MessageActivity.this,LoginActivity.class);
						startActivity(intent);
					}
					if (msg.obj != null) {
						List<Item> list_commentitems = (List<Item>) msg.obj;
						if (list_commentitems != null
								&& list_commentitems.size() > 0) {
							// The first non-empty reply creates the adapter, and it is attached
							// only if the comment tab is still marked as chosen.
							if (adapter_commentlist == null) {
								adapter_commentlist = new MessageListAdapter(
										MessageActivity.this,
										list_commentitems);
								if (imgview_mid_sign2.getVisibility() == View.VISIBLE)
									listview_message
											.setAdapter(adapter_commentlist);
							} else {
								if (action
										.equalsIgnoreCase(MOVE_BEFORE)) {
									((MessageListAdapter) adapter_commentlist)
											.appendDatasToEnd(list_commentitems);
								} else if (action
										.equalsIgnoreCase(MOVE_AFTER)) {
									((MessageListAdapter) adapter_commentlist)
											.appendDatasToHead(list_commentitems);
								}
								adapter_commentlist.notifyDataSetChanged();
							}
						}
					}
					// Runs on every reply, so the window closes even when the list is empty or the
					// login was rejected.
					loadingWindow.dismiss();
				}
			});
			CommonParser parser = new CommonParser(requestConstructor,
					resultHandler);
			new Thread(parser).start();
		}
	}

	/* 加载私有消息 */
	private void asyncLoadPrivateMessage()
			throws ParserConfigurationException, SAXException {
		// Private messages are not paged by a cursor: the request always asks for page 0 with up
		// to 100 entries.
		if (!moveaction.equals("")) {
			if (loadingWindow == null) {
				loadingWindow = new ProgressLoadingPopupWindow(this);
			}
			loadingWindow.showAtLocation(listview_message);

			String url = "myapp/space.php?do=pm";
			RequestConstructor requestConstructor = new RequestConstructor(
					"POST", url);
			requestConstructor.setRequestParameter("filter", "privatepm");
			requestConstructor.setRequestParameter("perpage", "100");
			requestConstructor.setRequestParameter("page", "0");
			requestConstructor.setRequestParameter("myuid", ""
					+ currentLoginUser.getUid());
			requestConstructor.setRequestParameter("myauth", currentLoginUser.getMyAuth());
			requestConstructor.setRequestParameter("version","CF_SNS_C201104180");
			final String action = moveaction;
			PMHandler pmHandler = new PMHandler(new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.getData() != null) {
						if (msg.getData().containsKey("message")) {
							Toast.makeText(MessageActivity.this,
									msg.getData().getString("message"),
									Toast.LENGTH_LONG).show();
						}
					}
					if (msg.arg1 == -1) {
						UserHelp.logout("user.db",
								MessageActivity.this, MODE_PRIVATE);
						Intent intent = new Intent();
						intent.setClass(MessageActivity.this,LoginActivity.class);
						startActivity(intent);
					}
					// A reply without a list, or with an empty one, leaves the current rows in
					// place.
					List<Item> list_pmitems = (List<Item>) msg.obj;
					if (list_pmitems != null && list_pmitems.size() > 0) {
						if (adapter_privatemsglist == null) {
							adapter_privatemsglist = new PrivateMessageListAdapter(
									MessageActivity.this, list_pmitems);
							if (imgview_mid_sign3.getVisibility() == View.VISIBLE)
								listview_message
										.setAdapter(adapter_privatemsglist);
						} else {
							((PrivateMessageListAdapter) adapter_privatemsglist)
									.clear();
							// The adapter was just cleared, so the reply replaces the rows; the
							// direction only chooses which append call fills the emptied list.
							if (action
									.equalsIgnoreCase(MOVE_BEFORE)) {
								((PrivateMessageListAdapter) adapter_privatemsglist)
										.appendDatasToEnd(list_pmitems);
							} else if (action
									.equalsIgnoreCase(MOVE_AFTER)) {
								((PrivateMessageListAdapter) adapter_privatemsglist)
										.appendDatasToHead(list_pmitems);
							}
							adapter_privatemsglist.notifyDataSetChanged();
						}
					}
					loadingWindow.dismiss();
				}
			});
			CommonParser parser = new CommonParser(requestConstructor,
					pmHandler);
			new Thread(parser).start();
		}
	}

	/**
	 * 按钮点击事件监听器
	 * 
	 */
	public class ButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// A short tap on the list may have left moveaction empty; a tab's first load always
			// asks from the newest.
			moveaction = MOVE_BEFORE;
			// Each tab case follows the same order: detach the list, reset every tab, highlight
			// the chosen one and show its marker. It then reattaches the cached adapter or, if
			// none exists yet, starts that tab's first load.
			switch (v.getId()) {
			case R.id.button_message: {
				// Detaching first keeps the old tab's rows off screen while the new tab's data is
				// loading.
				listview_message.setAdapter(null);
				setAllUnselect();
				button_message.setBackgroundResource(R.drawable.message_tab_select);
				// The chosen tab gets opaque light text and the others get opaque dark text from
				// setAllUnselectStyle.
				button_message.setTextColor(0xFFEEEEEE);
				// The marker must be shown here, because the load's reply attaches its new adapter
				// only when this marker is visible.
				imgview_mid_sign2.setVisibility(View.VISIBLE);
				if (adapter_commentlist != null) {
					listview_message.setAdapter(adapter_commentlist);
				} else {
					try {
						asyncLoadMessage();
					} catch (Exception e) {
						Log.d("sns_chinaface_android",
								Log.getStackTraceString(e));
					}
				}
			}
				;break;
			case R.id.button_announce: {
				listview_message.setAdapter(null);
				setAllUnselect();
				button_announce.setBackgroundResource(R.drawable.message_tab_select);
				button_announce.setTextColor(0xFFEEEEEE);
				imgview_mid_sign1.setVisibility(View.VISIBLE);
				if (adapter_noticelist != null) {
					listview_message.setAdapter(adapter_noticelist);
				} else {
					try {
						asyncLoadAnnounce();
					} catch (Exception e) {
						Log.d("sns_chinaface_android",
								Log.getStackTraceString(e));
					}
				}
			}
				;break;
			case R.id.button_pm: {
				listview_message.setAdapter(null);
				setAllUnselect();
				button_pm.setBackgroundResource(R.drawable.message_tab_select);
				button_pm.setTextColor(0xFFEEEEEE);
				imgview_mid_sign3.setVisibility(View.VISIBLE);
				if (adapter_privatemsglist != null) {
					listview_message.setAdapter(adapter_privatemsglist);
				} else {
					try {
						asyncLoadPrivateMessage();
					} catch (Exception e) {
						Log.d("sns_chinaface_android",
								Log.getStackTraceString(e));
					}
				}
			}
				;break;
			}
		}

		/**
		 * 设置所有按钮未选中
		 */
		private void setAllUnselect() {
			// Clears the highlight and the marker on all three tabs, so that only the case that
			// called it shows as chosen.
			button_message.setBackgroundResource(R.drawable.message_tab_unselect);
			button_announce.setBackgroundResource(R.drawable.message_tab_unselect);
			button_pm.setBackgroundResource(R.drawable.message_tab_unselect);
			imgview_mid_sign1.setVisibility(View.INVISIBLE);
			imgview_mid_sign2.setVisibility(View.INVISIBLE);
			imgview_mid_sign3.setVisibility(View.INVISIBLE);
			setAllUnselectStyle();
		}

		/**
		 * 设置未选中式样
		 */
		private void setAllUnselectStyle() {
			button_message.setTextColor(0xFF111111);
			button_announce.setTextColor(0xFF111111);
			button_pm.setTextColor(0xFF111111);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The same home_menu as the other screens; onMenuOpened sets its icons.
		getMenuInflater().inflate(R.menu.home_menu, menu);
		return true;
	}

	/**
	 * 菜单项被选中事件监听器
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// One intent is reused by each case. menuitem_message has no case, so choosing it from
		// this screen does nothing.
		Intent intent = new Intent();
		switch (item.getItemId()) {
		case R.id.menuitem_home:
			intent.setClass(this, HomeActivity.class);
			startActivity(intent);
			break;

		case R.id.menuitem_friend:
			intent.setClass(this, PersonActivity.class);
			startActivity(intent);
			break;

		case R.id.menuitem_set:
			intent.setClass(this, FunctionSetActivity.class);
			startActivity(intent);
			break;
		}
		// The result is false whether or not an item was handled.
		return false;
	}

	/**
	 * 更改菜单项图标
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// The icons are set again each time the menu opens.
		menu.findItem(R.id.menuitem_home).setIcon(R.drawable.home);
		menu.findItem(R.id.menuitem_message).setIcon(R.drawable.message);
		menu.findItem(R.id.menuitem_friend).setIcon(R.drawable.perpage);
		menu.findItem(R.id.menuitem_set).setIcon(R.drawable.set);
		return super.onMenuOpened(featureId, menu);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismisses any loading window still shown when the activity leaves the foreground; it is
		// null if no load has run yet.
		if (loadingWindow != null) {
			loadingWindow.dismiss();
		}
	}
}

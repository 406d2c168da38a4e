/*
 * A list row that shows one message item (a notice, a comment or a friend request) and lets the
 * user act on it. updateView fills the inflated row from the item and attaches a fresh
 * ItemOnClickListener to the head photo, the user name and the response button. The photo and name
 * open the author's profile. The button opens a dialog whose DialogButtonOnClickListener either
 * opens the reply screen or posts a request to the server on a background CommonParser thread.
 * Each result handler shows the server's message, removes the handled item from the adapter on
 * success, sends the user back to login on code -1, and hides the shared loading window.
 */
package com.alvetor.terminal.sns.chinaface.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvetor.terminal.sns.chinaface.R;
import com.alvetor.terminal.sns.chinaface.activity.LoginActivity;
import com.alvetor.terminal.sns.chinaface.activity.NewRecordActivity;
import com.alvetor.terminal.sns.chinaface.activity.PersonActivity;
import com.alvetor.terminal.sns.chinaface.adapter.MessageListAdapter;
import com.alvetor.terminal.sns.chinaface.adapter.NoticeListAdapter;
import com.alvetor.terminal.sns.chinaface.entity.ApplicationConstant;
import com.alvetor.terminal.sns.chinaface.entity.Item;
import com.alvetor.terminal.sns.chinaface.entity.blog.CommentItem;
import com.alvetor.terminal.sns.chinaface.entity.blog.FriendRequestItem;
import com.alvetor.terminal.sns.chinaface.entity.blog.NoticeItem;
import com.alvetor.terminal.sns.chinaface.entity.blog.UserItem;
import com.alvetor.terminal.sns.chinaface.network.RequestConstructor;
import com.alvetor.terminal.sns.chinaface.util.CalenderHelp;
import com.alvetor.terminal.sns.chinaface.util.ImageHelp;
import com.alvetor.terminal.sns.chinaface.util.UserHelp;
import com.alvetor.terminal.sns.chinaface.util.handler.CommonResultHandler;
import com.alvetor.terminal.sns.chinaface.util.saxparser.CommonParser;

import java.io.IOException;
import java.text.ParseException;

/**
 * 消息列表显示自定义view
 * 
 */
public class MessageListView extends LinearLayout {
	/** 用户头像 */
	private ImageView imgview_headphoto;
	/** 用户名 */
	private TextView label_username;
	/** 消息日期 */
	private TextView label_dateline;
	/** 消息内容 */
	private TextView label_content;
	/** 回复内容=("$message > $message1")的$message */
	private TextView label_history;
	/** 点击按钮(好友请求的处理，评论的回复和删除） */
	private Button button_response;

	/**
	 * Created lazily on the first server action from this row and reused by later ones. It is
	 * shown anchored to the response button and hidden by whichever result handler runs.
	 */
	private ProgressLoadingPopupWindow loadingWindow;// 进度加载窗口

	private Context context;

	/**
	 * Read once in initialize; its uid and myauth are sent with every server request this row
	 * makes.
	 */
	private UserItem currentLoginUser;// 当前登录用户

	/**
	 * Only the two-argument constructor sets this. The result handlers cast it to remove the
	 * handled item once the server reports success.
	 */
	private BaseAdapter adapter;

	/**
	 * Used when the row is built in code for a list adapter; the adapter is kept so that handled
	 * items can later be removed from it.
	 */
	public MessageListView(Context context, BaseAdapter adapter) {
		super(context);
		this.context = context;
		this.adapter = adapter;
		initialize();
	}

	/**
	 * Inflation constructor; it leaves adapter unset.
	 */
	public MessageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initialize();
	}

	/**
	 * 控件初始化方法
	 */
	private void initialize() {
		// The logged-in user is taken from the application object once, at construction time, not
		// on each bind.
		currentLoginUser = ((ApplicationConstant) context
				.getApplicationContext()).getLoginUser();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated without a parent and then attached to this layout with addView, so this
		// LinearLayout wraps the row layout.
		View view = inflater.inflate(R.layout.message_listitem, null);

		imgview_headphoto = (ImageView) view.findViewById(R.id.img_headphoto);

		label_username = (TextView) view.findViewById(R.id.label_username);

		label_dateline = (TextView) view.findViewById(R.id.label_dateline);

		label_content = (TextView) view.findViewById(R.id.label_subject);

		label_history = (TextView) view.findViewById(R.id.label_history);

		button_response = (Button) view.findViewById(R.id.button_response);

		addView(view);
	}

	/**
	 * 更新控件数据源
	 * 
	 * @param item
	 */
	public void updateView(Item item) throws IOException, ParseException {
		// A new listener is built on every bind, so clicks always act on the item bound last, even
		// when the row is reused for another item.
		ItemOnClickListener listener = new ItemOnClickListener(context, item);
		button_response.setOnClickListener(listener);
		label_username.setOnClickListener(listener);
		imgview_headphoto.setOnClickListener(listener);
		// size[0] sets the user-name text size and size[1] the content text size, so the array
		// needs at least two entries.
		int[] size = ((ApplicationConstant) context.getApplicationContext())
				.getSize();
		label_username.setTextSize(size[0]);
		label_content.setTextSize(size[1]);

		// Each branch sets the response button's visibility because a recycled row may carry the
		// state of a different item type; a new item type must set it too. Only comments have a
		// history, so it is cleared here for the other types.
		label_history.setText("");
		// These are separate instanceof checks, not else-ifs. An item of any other type leaves the
		// photo, name, content and date from the previous bind untouched.
		if (item instanceof NoticeItem) {
			NoticeItem noticeitem = (NoticeItem) item;
			// 不需要回复
			button_response.setVisibility(View.GONE);
			ImageHelp.setHeadPhoto(context, noticeitem.getHeadpic(),
					imgview_headphoto);
			label_username.setText(noticeitem.getAuthor());
			label_content.setText(noticeitem.getNote());
			label_dateline.setText(CalenderHelp.getFormattedDateline(noticeitem
					.getDateline()));
		}
		if (item instanceof CommentItem) {
			CommentItem commentitem = (CommentItem) item;
			// 需要回复
			button_response.setVisibility(View.VISIBLE);
			ImageHelp.setHeadPhoto(context, commentitem.getHeadpic(),
					imgview_headphoto);
			label_username.setText(commentitem.getAuthor());
			// For a comment, the history line shows message and the main content line shows
			// message1.
			label_history.setText(commentitem.getMessage());
			label_content.setText(commentitem.getMessage1());
			label_dateline.setText(CalenderHelp.getFormattedDateline(commentitem
					.getDateline()));
		}
		if (item instanceof FriendRequestItem) {
			FriendRequestItem friendRequestItem = (FriendRequestItem) item;
			// 需要处理
			button_response.setVisibility(View.VISIBLE);
			ImageHelp.setHeadPhoto(context, friendRequestItem.getHeadpic(),
					imgview_headphoto);
			label_username.setText(friendRequestItem.getName());
			// A friend request has no text of its own to show, so a fixed string resource fills
			// the content line.
			label_content.setText(R.string.label_requestfriend);
			label_dateline.setText(CalenderHelp
					.getFormattedDateline(friendRequestItem.getDateline()));
		}

	}

	/**
	 * 进入评论页和用户信息的点击事件
	 * 
	 * @category 按钮事件处理
	 */
	public class ItemOnClickListener implements OnClickListener {

		/**
		 * Holds the item captured at bind time; the dialog listener below is built for that same
		 * item.
		 */
		private Context context;
		private Item item;
		/**
		 * One builder per listener. Each press of the response button reconfigures it and calls
		 * show(), which creates a new dialog.
		 */
		private AlertDialog.Builder dialogBuilder;
		private DialogButtonOnClickListener buttonOnclickListener;

		public ItemOnClickListener(Context context, Item item) {
			this.context = context;
			this.item = item;
			dialogBuilder = new AlertDialog.Builder(context);
			buttonOnclickListener = new DialogButtonOnClickListener(context,
					item);
		}

		@Override
		public void onClick(View v) {
			// One listener serves three views, so the view id selects the action: the photo and
			// the name share the profile case.
			switch (v.getId()) {
			// 查询用户资料
			case R.id.img_headphoto:
			case R.id.label_username: {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The profile is opened only for notices and comments. A friend request item does
				// nothing here because that class is not read for an author id.
				if (item instanceof NoticeItem) {
					NoticeItem noticeItem = (NoticeItem) item;
					bundle.putLong("uid", noticeItem.getAuthorid());
					bundle.putString("username", noticeItem.getAuthor());
					intent.putExtras(bundle);
					intent.setClass(context, PersonActivity.class);
					context.startActivity(intent);
				} else if (item instanceof CommentItem) {
					CommentItem commentItem = (CommentItem) item;
					bundle.putLong("uid", commentItem.getAuthorid());
					bundle.putString("username", commentItem.getAuthor());
					intent.putExtras(bundle);
					intent.setClass(context, PersonActivity.class);
					context.startActivity(intent);
				}
				break;
			}
			// 回复、拒绝、忽略
			case R.id.button_response:
				// The button is hidden for notices, so only two item types are handled. Both
				// dialogs use the same button listener, which tells the actions apart by the
				// button pressed. The neutral button has no branch there, so it only closes the
				// dialog.
				if (item instanceof CommentItem) {
					dialogBuilder.setTitle(R.string.title_msgprocess)
							.setMessage(R.string.title_selecthint1)
							.setPositiveButton(R.string.label_reply,
									buttonOnclickListener)
							.setNegativeButton(R.string.label_delete,
									buttonOnclickListener)
							.setNeutralButton(R.string.recordquit,
									buttonOnclickListener).show();
				} else if (item instanceof FriendRequestItem) {
					dialogBuilder.setTitle(R.string.title_friendprocess)
							.setMessage(R.string.title_selecthint2)
							.setPositiveButton(R.string.label_accept,
									buttonOnclickListener)
							.setNegativeButton(R.string.label_reject,
									buttonOnclickListener)
							.setNeutralButton(R.string.recordquit,
									buttonOnclickListener).show();
				}
				break;
			}

		}
	}

	/**
	 * 对话框按钮点击事件
	 * 
	 * @category 按钮事件处理
	 */
	public class DialogButtonOnClickListener implements
			DialogInterface.OnClickListener {

		private Context context;
		private Item item;

		public DialogButtonOnClickListener(Context context, Item item) {
			this.context = context;
			this.item = item;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Positive button: reply to a comment, or accept a friend request.
			if (which == DialogInterface.BUTTON_POSITIVE) {
				// 回复和接受
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				if (item instanceof CommentItem) {// 回复
					CommentItem commentItem = (CommentItem) item;
					// NewRecordActivity receives the reply operation, the comment id as the target
					// and the comment's author as the target's owner.
					bundle.putInt("recordtype", ApplicationConstant.OP_REPLYMESSAGE);
					bundle.putLong("targetid", commentItem.getCid());
					bundle.putLong("targetownerid", commentItem.getAuthorid());
					intent.putExtras(bundle);
					intent.setClass(context, NewRecordActivity.class);
					context.startActivity(intent);
				} else if (item instanceof FriendRequestItem) {// 接受
					// The window is shown before the request starts and stays up until the
					// matching handler dismisses it.
					if (loadingWindow == null) {
						loadingWindow = new ProgressLoadingPopupWindow(context);
					}
					loadingWindow.showAtLocation(button_response);
					FriendRequestItem friendRequestItem = (FriendRequestItem) item;
					RequestConstructor rc = new RequestConstructor("POST",
							"myapp/cp.php?ac=friend");
					// op, dtype, note, uid, gid, myuid, myauth, version
					rc.setRequestParameter("op", "add");
					rc.setRequestParameter("dtype", "add2");
					rc.setRequestParameter("note", "0");
					rc.setRequestParameter("uid",
							"" + friendRequestItem.getUid());
					rc.setRequestParameter("gid", "0");
					rc.setRequestParameter("myuid", ""
							+ currentLoginUser.getUid());
					rc.setRequestParameter("myauth",
							currentLoginUser.getMyAuth());
					rc.setRequestParameter("version", "CF_SNS_C201104180");
					// The Handler is created inside a dialog click, so it is bound to the UI
					// thread's looper. handleMessage therefore runs on the UI thread after the
					// parser thread posts its result, which makes the Toast and adapter calls
					// possible there.
					CommonResultHandler resultHandler = new CommonResultHandler(
							new Handler() {
								@Override
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									if (msg.getData() != null) {
										Toast.makeText(
												context,
												msg.getData().getString(
														"message"),
												Toast.LENGTH_LONG).show();
									}
									// arg1 == 1 means the server accepted the action, so the
									// handled request is removed from the list.
									if (msg.arg1 == 1) {
										((NoticeListAdapter) adapter)
												.deleteItem(item);
									}
									// 客户端答案不正确，退出。
									if (msg.arg1 == -1) {
										// arg1 == -1 ends the session: UserHelp.logout is called
										// with the "user.db" store and LoginActivity is started.
										UserHelp.logout("user.db",
												DialogButtonOnClickListener.this.context,
												Context.MODE_PRIVATE);
										Intent intent = new Intent();
										intent.setClass(
												DialogButtonOnClickListener.this.context,
												LoginActivity.class);
										DialogButtonOnClickListener.this.context
												.startActivity(intent);
									}
									// Runs for every result code, so the loading window is hidden
									// whether the action succeeded or not.
									loadingWindow.dismiss();
								}

							});
					// The request and parsing run on a new thread so the UI thread is not blocked;
					// the result returns only through resultHandler. An exception while creating
					// or starting the parser is only logged.
					try {
						CommonParser parser = new CommonParser(rc,
								resultHandler);
						new Thread(parser).start();
					} catch (Exception e) {
						Log.d("sns_chinaface_android", Log.getStackTraceString(e));
					}

				}
			}
			// Negative button: delete a comment, or reject a friend request.
			if (which == DialogInterface.BUTTON_NEGATIVE) {
				// 删除和拒绝
				if (item instanceof CommentItem) {// 删除
					if (loadingWindow == null) {
						loadingWindow = new ProgressLoadingPopupWindow(context);
					}
					loadingWindow.showAtLocation(button_response);
					CommentItem commentItem = (CommentItem) item;
					RequestConstructor rc = new RequestConstructor("POST",
							"myapp/cp.php?ac=comment");
					// op, cid, doid, myuid, myauth, version
					rc.setRequestParameter("op", "delete");
					// doid is sent with the current user's uid, the same value as myuid.
					rc.setRequestParameter("cid", "" + commentItem.getCid());
					rc.setRequestParameter("doid", ""
							+ currentLoginUser.getUid());
					rc.setRequestParameter("myuid", ""
							+ currentLoginUser.getUid());
					rc.setRequestParameter("myauth",
							currentLoginUser.getMyAuth());
					rc.setRequestParameter("version", "CF_SNS_C201104180");
					CommonResultHandler resultHandler = new CommonResultHandler(
							new Handler() {
								@Override
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									// 删除成功
									if (msg.arg1 == 1) {
										// On success the item is removed from the adapter only
										// inside the data check, together with the toast. Any
										// other code only shows the message.
										if (msg.getData() != null) {
											Toast.makeText(
													context,
													msg.getData().getString(
															"message"),
													Toast.LENGTH_LONG).show();
											((MessageListAdapter) adapter)
													.deleteItem(item);
										}
									} else {
										if (msg.getData() != null) {
											Toast.makeText(
													context,
													msg.getData().getString(
															"message"),
													Toast.LENGTH_LONG).show();
										}
									}
									// 客户端答案不正确，退出。
									if (msg.arg1 == -1) {
										// Same session-expiry path as in the accept handler:
										// UserHelp.logout is called and LoginActivity is started.
										UserHelp.logout("user.db",
												DialogButtonOnClickListener.this.context,
												Context.MODE_PRIVATE);
										Intent intent = new Intent();
										intent.setClass(
												DialogButtonOnClickListener.this.context,
												LoginActivity.class);
										DialogButtonOnClickListener.this.context
												.startActivity(intent);
									}
									loadingWindow.dismiss();
								}

							});
					try {
						CommonParser parser = new CommonParser(rc,
								resultHandler);
						new Thread(parser).start();
					} catch (Exception e) {
						Log.d("sns_chinaface_android", Log.getStackTraceString(e));
					}

				}
				// Rejecting posts op "ignore" with friendsubmit "true" for the requester's uid. On
				// code 1 the item is removed from the list, as on accept.
				if (item instanceof FriendRequestItem) {// 拒绝
					if (loadingWindow == null) {
						loadingWindow = new ProgressLoadingPopupWindow(context);
					}
					loadingWindow.showAtLocation(button_response);
					FriendRequestItem friendRequestItem = (FriendRequestItem) item;
					RequestConstructor rc = new RequestConstructor("POST",
							"myapp/cp.php?ac=friend");
					// op, friendsubmit,uid, myuid, myauth, version
					rc.setRequestParameter("op", "ignore");
					rc.setRequestParameter("friendsubmit", "true");
					rc.setRequestParameter("uid",
							"" + friendRequestItem.getUid());
					rc.setRequestParameter("myuid", ""
							+ currentLoginUser.getUid());
					rc.setRequestParameter("myauth",
							currentLoginUser.getMyAuth());
					rc.setRequestParameter("version", "CF_SNS_C201104180");
					CommonResultHandler resultHandler = new CommonResultHandler(
							new Handler() {
								@Override
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									if (msg.getData() != null) {
										Toast.makeText(
												context,
												msg.getData().getString(
														"message"),
												Toast.LENGTH_LONG).show();
									}
									if (msg.arg1 == 1) {
										((NoticeListAdapter) adapter)
												.deleteItem(item);
									}
									// 客户端答案不正确，退出。
									if (msg.arg1 == -1) {
										UserHelp.logout("user.db",
												DialogButtonOnClickListener.this.context,
												Context.MODE_PRIVATE);
										Intent intent = new Intent();
										intent.setClass(
												DialogButtonOnClickListener.this.context,
												LoginActivity.class);
										DialogButtonOnClickListener.this.context
												.startActivity(intent);
									}
									// Hidden last, after the toast, removal or logout for this
									// result.
									loadingWindow.dismiss();
								}
							});
					try {
						CommonParser parser = new CommonParser(rc,
								resultHandler);
						new Thread(parser).start();
					} catch (Exception e) {
						Log.d("sns_chinaface_android", Log.getStackTraceString(e));
					}
				}
			}
			// 取消
		}

	}

}

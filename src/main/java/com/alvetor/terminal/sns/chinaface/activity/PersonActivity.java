/*
 * Shows one user's home page: a profile header plus a single list that switches between a feed tab
 * and a record tab, with paging by vertical swipes. onCreate works out whose page it is from the
 * "uid" extra, wires the views and a touch listener, then starts the profile and first feed loads.
 * Each async method builds a POST RequestConstructor and runs it in a CommonParser on a new
 * thread; a Handler made on the calling thread applies the result to the views. The loaders share
 * state: moveaction, the start id and dateline fields, the cached adapters and the tab marker
 * images. Any response with arg1 of -1 calls UserHelp.logout and opens LoginActivity.
 */
package com.alvetor.terminal.sns.chinaface.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvetor.terminal.sns.chinaface.R;
import com.alvetor.terminal.sns.chinaface.adapter.CustomListAdapter;
import com.alvetor.terminal.sns.chinaface.adapter.RecordAdapter;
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
import com.alvetor.terminal.sns.chinaface.util.handler.RecordHandler;
import com.alvetor.terminal.sns.chinaface.util.saxparser.CommonParser;
import com.alvetor.terminal.sns.chinaface.view.ProgressLoadingPopupWindow;

import java.io.IOException;
import java.util.List;

public class PersonActivity extends Activity implements View.OnClickListener {

	/**
	 * Sent as the "ordertype" value when a downward swipe asks for entries newer than the first
	 * row; those results are put at the head of the adapter.
	 */
	private String MOVE_AFTER = "after";

	/**
	 * Sent as "ordertype" for entries older than the last row, and used for every first load of a
	 * tab; those results are appended at the end.
	 */
	private String MOVE_BEFORE = "before";

	/**
	 * Stays null until the first non-empty feed page arrives. It is then kept for the activity's
	 * lifetime, so switching back to the feed tab reuses it without a request.
	 */
	private BaseAdapter adapter_listfeeds;

	/**
	 * Record-tab counterpart of adapter_listfeeds, created by the first non-empty record page and
	 * reused on later tab switches.
	 */
	private BaseAdapter adapter_listrecords;

	private Button button_activity;

	private Button button_addordelfriend;

	private Button button_back;

	private Button button_details;

	private Button button_record;

	private Button button_sendprivatemsg;

	/**
	 * Taken from the Application in onCreate; its uid and auth go with every request this class
	 * sends, as "myuid" and "myauth".
	 */
	private UserItem currentLoginUser;

	/**
	 * Id of the boundary row read by the touch listener before a feed page request. Zero, the
	 * initial value, is sent as an empty "startid".
	 */
	private long feed_startid;

	private String gid;

	private ImageView imgview_headphoto;

	private ImageView imgview_messpersontopsign1;

	private ImageView imgview_messpersontopsign2;

	private ImageView imgview_sex;

	/**
	 * False only when the "uid" extra names someone other than the logged-in user. It selects the
	 * header texts, the friend bar and whether the mood label can be edited.
	 */
	private boolean isMyHome = true;

	private TextView label_emotion;

	private TextView label_title;

	private TextView label_username;

	private LinearLayout layout_linear_friendop;

	private ListView list_personemotion;

	private ProgressLoadingPopupWindow loadingWindow;

	private ListView lst_personview; // 个人主页上的活动列表

	private String moveaction; // 主页列表的移动动作标志

	private String new_spacenote; // 用户新输入的的心情短语

	private String note;

	/**
	 * Last mood phrase known to the server, from the profile load or a successful update. It
	 * pre-fills the edit dialog and is put back on the label when an update fails.
	 */
	private String old_spacenote;

	/**
	 * Null until the profile response arrives; the friends, add/delete and message buttons show a
	 * wait toast while it is null.
	 */
	private PersonItem person; // 个人信息

	private Button personalbum;

	private Button personfriend;

	private Button personlog;

	private long record_startid;

	/**
	 * Dateline of the feed boundary row, sent as "dateline". It starts at 0, so the first request
	 * sends "0".
	 */
	private long startfeeddateline;

	private long startrecorddateline;

	/**
	 * "person" or "friend", chosen in onCreate and passed only to RecordAdapter.
	 */
	private String type;

	/**
	 * Uid whose page is shown, sent as "uid" by every load and friend request and passed to the
	 * diary, album and friend screens.
	 */
	private long userid;

	/**
	 * 根据是否为自己的主页配置标题、按钮文字和好友操作栏
	 */
	private void initInterfaceAndView() {
		// Only one's own page makes the mood label clickable, so the edit dialog in onClick is
		// reachable there alone.
		if (isMyHome) {
			label_title.setText(R.string.title_myhome);
			label_emotion.setOnClickListener(this);
			button_details.setVisibility(View.VISIBLE);
			layout_linear_friendop.setVisibility(View.GONE);
			button_record.setText(R.string.personrecord);
			button_activity.setText(R.string.personactivity);
		} else {
			label_title.setText(R.string.title_friendhome);
			button_details.setVisibility(View.GONE);
			layout_linear_friendop.setVisibility(View.VISIBLE);
			button_record.setText(R.string.friendrecord);
			button_activity.setText(R.string.friendactivity);
		}
	}

	@Override
	public void onClick(View v) {
		// One Intent and Bundle per click; only the branches that navigate fill and use them.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		// 编辑心情短语
		case R.id.label_emotion:
			// Builds the mood-edit dialog from R.layout.spcenote. The text box is pre-filled with
			// old_spacenote and capped at 100 characters by the LengthFilter.
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.spcenote, null);
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			final EditText personnote = (EditText) view.findViewById(R.id.edittext_person_note);
			InputFilter[] ifs = { new InputFilter.LengthFilter(100) };
			personnote.setText(old_spacenote);
			personnote.setFilters(ifs);
			dialog.setTitle(R.string.label_editspacenote);
			dialog.setView(view);
			dialog.setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// Empty input only shows a hint. Otherwise the trimmed text is kept in
					// new_spacenote, where the update handler reads it when the response arrives.
					if (TextUtils.isEmpty(personnote.getText())) {
						Toast.makeText(PersonActivity.this, R.string.hint_noinput_spacenote, Toast.LENGTH_LONG)
								.show();
					} else {
						new_spacenote = personnote.getText().toString().trim();
						try {
							asyncUpdateSpacenote();
						} catch (Exception e) {
							Log.d("sns_chinaface_android", Log.getStackTraceString(e));
						}
					}
				}

			}).create();
			dialog.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface arg0, int arg1) {

				}

			}).create();
			dialog.show();
			break;

		// 返回
		case R.id.button_topback:
			finish();
			break;

		// 个人主页各个选项
		case R.id.button_personlog:
			// The diary, album and friend screens all receive the shown page's uid, not the
			// logged-in user's.
			bundle.putLong("uid", userid);
			intent.putExtras(bundle);
			intent.setClass(PersonActivity.this, DiaryActivity.class);
			startActivity(intent);
			break;

		case R.id.button_personalbum:
			bundle.putLong("uid", userid);
			intent.putExtras(bundle);
			intent.setClass(PersonActivity.this, AlbumListActivity.class);
			startActivity(intent);
			break;

		case R.id.button_personfriends:
			bundle.putLong("uid", userid);
			// FriendListActivity also needs the username, which exists only after the profile
			// response, so an early tap gets the wait toast.
			if (person != null) {
				bundle.putString("username", person.getUsername());
				intent.putExtras(bundle);
				intent.setClass(PersonActivity.this, FriendListActivity.class);
				startActivity(intent);
			}else{
				Toast.makeText(PersonActivity.this, getResources().getString(R.string.person_wait),
						Toast.LENGTH_SHORT).show();
				
			}
			
			break;

		// 更多操作
		case R.id.button_persondetails:
			Log.d("sns_chinaface_android", "person info detail");
			// button_details is visible only on one's own page, so the logged-in uid here equals
			// userid.
			bundle.putLong("pid", currentLoginUser.getUid());
			intent.putExtras(bundle);
			intent.setClass(PersonActivity.this, PersonInfoActivity.class);
			startActivity(intent);
			break;

		// 添加或删除好友的操作
		case R.id.button_addordelete_friend:
			// Checks in order: no profile yet, then not a friend (isfriend 0), which adds at once,
			// then friend, which first asks for confirmation before removing.
			if (person == null) {
				Toast.makeText(PersonActivity.this, getResources().getString(R.string.person_wait),
						Toast.LENGTH_SHORT).show();
			} else if (person.getIsfriend() == 0)// 加为好友
			{
				try {
					asyncAddFriend();
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(PersonActivity.this);
				builder.setTitle(getResources().getString(R.string.isdelgoodfriend));
				builder.setPositiveButton(R.string.recorddel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						try {
							asyncIgnoreFriend();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				});
				builder.setNegativeButton(R.string.recordquit, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

					}

				});
				builder.show();
			}
			break;

		case R.id.button_sendprivatemsg:
			if (person == null) {
				Toast.makeText(PersonActivity.this, getResources().getString(R.string.person_wait),
						Toast.LENGTH_SHORT).show();
				break;
			}
			// Takes the recipient's uid and name from the loaded profile, not from userid, so it
			// also needs person to be set.
			bundle.putString("username", person.getUsername());
			bundle.putLong("uid", person.getUid());
			intent.putExtras(bundle);
			intent.setClass(this, RecordReplayActivity.class);
			startActivity(intent);
			break;

		// 切换到活动列表面板
		case R.id.button_person_activity:
			// Clearing first keeps the other tab's rows off screen while this tab's first page is
			// loading.
			lst_personview.setAdapter(null);

			Log.d("sns_chinaface_android", "person activity is start ");
			setAllInvisible();
			// The marker's visibility also acts as state: the feed handler attaches a new adapter
			// only while topsign1 is visible, and the record handler checks topsign2.
			imgview_messpersontopsign1.setVisibility(View.VISIBLE);
			button_activity.setBackgroundDrawable(getResources().getDrawable(R.drawable.person_tab_select));
			button_record.setBackgroundDrawable(getResources().getDrawable(R.drawable.person_tab_unselect));
			button_activity.setTextColor(getResources().getColor(R.color.color_whitestring));
			button_record.setTextColor(getResources().getColor(R.color.color_stringblack));
			// A cached adapter is reused without a new request. Only the first visit to a tab
			// fetches data, always as "before", whatever a short tap left in moveaction.
			if (adapter_listfeeds != null)
				lst_personview.setAdapter(adapter_listfeeds);
			else {
				moveaction = MOVE_BEFORE;
				try {
					asyncLoadFeedListData();
				} catch (Exception e) {
					Log.d("sns_chinaface_android", Log.getStackTraceString(e));
				}
			}

			break;
		// 切换到记录列表面板
		case R.id.button_person_record:
			lst_personview.setAdapter(null);

			// Mirrors the activity tab. A record page that arrives while the feed tab is chosen is
			// cached in adapter_listrecords but not shown.
			Log.d("sns_chinaface_android", "person record is start ");
			setAllInvisible();
			imgview_messpersontopsign2.setVisibility(View.VISIBLE);
			button_record.setBackgroundDrawable(getResources().getDrawable(R.drawable.person_tab_select));
			button_activity.setBackgroundDrawable(getResources().getDrawable(R.drawable.person_tab_unselect));
			button_record.setTextColor(getResources().getColor(R.color.color_whitestring));
			button_activity.setTextColor(getResources().getColor(R.color.color_stringblack));

			if (adapter_listrecords != null)
				lst_personview.setAdapter(adapter_listrecords);
			else {
				moveaction = MOVE_BEFORE;
				try {
					asyncLoadRecordListData();
				} catch (Exception e) {
					Log.d("sns_chinaface_android", Log.getStackTraceString(e));
				}

			}

			break;

		}
	}

	/**
	 * 配置Tab面板的样式，全部设为未选中
	 */
	private void setAllInvisible() {
		// Both markers are hidden, and each caller then shows the one for its tab. This keeps at
		// most one visible, and the load handlers rely on that.
		imgview_messpersontopsign1.setVisibility(View.INVISIBLE);
		imgview_messpersontopsign2.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// The icons are set again every time the menu opens, overriding those from
		// R.menu.home_menu.
		menu.findItem(R.id.menuitem_home).setIcon(R.drawable.home);
		menu.findItem(R.id.menuitem_message).setIcon(R.drawable.message);
		menu.findItem(R.id.menuitem_friend).setIcon(R.drawable.perpage);
		menu.findItem(R.id.menuitem_set).setIcon(R.drawable.set);
		return super.onMenuOpened(featureId, menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.home_menu, menu);
		return true;
	}

	/**
	 * 使用当前activity继承Activity 实现menu（android menu键控制菜单）
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		// No extras are added here, so each target screen starts with its own defaults.
		Intent intent = new Intent();
		switch (item.getItemId()) {
		// 主页菜单
		case R.id.menuitem_home:
			intent.setClass(PersonActivity.this, HomeActivity.class);
			startActivity(intent);
			break;

		// 消息菜单
		case R.id.menuitem_message:
			intent.setClass(PersonActivity.this, MessageActivity.class);
			startActivity(intent);
			break;

		// 本页菜单
		case R.id.menuitem_friend:
			// On one's own page this does nothing. On a friend's page it starts a new
			// PersonActivity with no "uid" extra, which onCreate treats as the logged-in user's
			// page.
			if (!isMyHome) {
				intent.setClass(PersonActivity.this, PersonActivity.class);
				startActivity(intent);
			}
			break;

		// 设置菜单
		case R.id.menuitem_set:
			intent.setClass(PersonActivity.this, FunctionSetActivity.class);
			startActivity(intent);
			break;
		}
		// Returns false for every item, handled or not.
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 异步获取id相信的信息列表数据
	 */
	public synchronized void asyncLoadFeedListData() throws Exception {
		// An empty moveaction means no paging direction, and nothing is requested. onCreate and
		// the tab buttons set it to MOVE_BEFORE so a first load always runs.
		if (!moveaction.equals("")) {
			// One popup is created lazily and shared by every async method here; each response
			// handler dismisses it.
			if (loadingWindow == null)
				loadingWindow = new ProgressLoadingPopupWindow(this);
			loadingWindow.showAtLocation(lst_personview);

			// The direction is copied because touch events keep rewriting moveaction on the UI
			// thread while this request is in flight.
			final String action = moveaction;
			// The anonymous Handler binds to the looper of the calling thread, which is the UI
			// thread for every caller here, so handleMessage may touch views.
			FeedHandler feedHandler = new FeedHandler(new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// 显示错误消息
					if (msg.getData() != null && msg.getData().containsKey("message")
							&& !msg.getData().getString("message").equals(""))
						Toast.makeText(PersonActivity.this, msg.getData().getString("message"), Toast.LENGTH_LONG)
								.show();

					// arg1 of 1 marks success, with the parsed List<Item> in obj; an empty or null
					// list changes nothing.
					if (msg.arg1 == 1) {
						if (msg.obj != null) {
							List<Item> list_personitems = (List<Item>) msg.obj;
							if (list_personitems != null && list_personitems.size() > 0) {
								// The first successful page creates the adapter. Later pages are
								// merged into it, and the adapter is kept for reuse when switching
								// tabs. The list shows it only while its tab is still chosen;
								// otherwise the tab shows it when it is pressed.
								if (adapter_listfeeds == null) {
									adapter_listfeeds = new CustomListAdapter(PersonActivity.this, list_personitems);
									if (imgview_messpersontopsign1.getVisibility() == View.VISIBLE)
										lst_personview.setAdapter(adapter_listfeeds);
								} else {
									// MOVE_BEFORE results are older entries and go after the
									// existing rows. MOVE_AFTER results are newer ones and go
									// before them, as the request was sent, whatever a later touch
									// left in moveaction. A non-empty result is required, so an
									// empty page leaves the adapter untouched.
									if (action.equalsIgnoreCase(MOVE_BEFORE)) {
										((CustomListAdapter) adapter_listfeeds).appendDatasToEnd(list_personitems);

									} else if (action.equalsIgnoreCase(MOVE_AFTER)) {
										((CustomListAdapter) adapter_listfeeds).appendDatasToHead(list_personitems);

									}
									adapter_listfeeds.notifyDataSetChanged();
								}
							}
						}
					}
					// A rejected session sends the user to login, but this activity is not
					// finished and stays on the back stack.
					if (msg.arg1 == -1) {
						UserHelp.logout("user.db", PersonActivity.this, MODE_PRIVATE);
						Intent intent = new Intent();
						intent.setClass(PersonActivity.this, LoginActivity.class);
						startActivity(intent);
					}
					// Dismissed after success, failure or logout alike, so the popup never
					// outlives a response.
					if (loadingWindow != null)
						loadingWindow.dismiss();
				}
			});
			// Asks for up to 20 feed entries of userid around the boundary row.
			RequestConstructor rc = new RequestConstructor("POST", "myapp/space.php?do=feed");
			rc.setRequestParameter("uid", "" + userid);
			rc.setRequestParameter("view", "me");
			rc.setRequestParameter("myuid", "" + currentLoginUser.getUid());
			rc.setRequestParameter("myauth", "" + currentLoginUser.getMyAuth());
			rc.setRequestParameter("perpage", "20");
			// Zero means no boundary yet and is sent as an empty string. For example, after a
			// swipe up with last row id 345, "345" is sent.
			rc.setRequestParameter("startid", feed_startid == 0 ? "" : feed_startid + "");
			// Reads the live field, which equals action at this point because nothing else runs on
			// this thread between the copy and here.
			rc.setRequestParameter("ordertype", moveaction);
			rc.setRequestParameter("version", "CF_SNS_C201104180");
			rc.setRequestParameter("dateline", "" + startfeeddateline);

			// Each request gets its own thread; nothing cancels it if the activity is closed
			// first.
			CommonParser parser = new CommonParser(rc, feedHandler);
			new Thread(parser).start();

		}
	}

	/**
	 * 更新心情短语
	 * 
	 * @throws Exception
	 */
	private synchronized void asyncUpdateSpacenote() throws Exception {
		// Unlike the list loaders, this runs unconditionally and shows the shared popup.
		if (loadingWindow == null)
			loadingWindow = new ProgressLoadingPopupWindow(this);
		loadingWindow.showAtLocation(lst_personview);

		// The update is always for the logged-in user, whose uid goes both as "id" and as "myuid".
		RequestConstructor rc = new RequestConstructor("POST", "myapp/cp.php?ac=doing");
		rc.setRequestParameter("id", "" + currentLoginUser.getUid());
		rc.setRequestParameter("op", "add");
		rc.setRequestParameter("idtype", "doid");
		rc.setRequestParameter("icon", "doing");
		rc.setRequestParameter("addsubmit", "true");
		rc.setRequestParameter("spacenote", "true");
		rc.setRequestParameter("formhash", "true");
		// The trimmed text from the dialog; it becomes old_spacenote only after a success
		// response.
		rc.setRequestParameter("message", new_spacenote);

		rc.setRequestParameter("myuid", "" + currentLoginUser.getUid());
		rc.setRequestParameter("myauth", currentLoginUser.getMyAuth());
		rc.setRequestParameter("version", "CF_SNS_C201104180");

		CommonResultHandler resultHandler = new CommonResultHandler(new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 显示错误消息
				if (msg.getData() != null && msg.getData().containsKey("message")
						&& !msg.getData().getString("message").equals(""))
					Toast.makeText(PersonActivity.this, msg.getData().getString("message"), Toast.LENGTH_LONG).show();

				// 如果请求返回的结果为true，则更新心情短语label的值
				if (msg.arg1 == 1) {
					// The label shows at most 20 characters followed by five dots. For example, a
					// 25-character phrase shows its first 20 characters and ".....", and a
					// 20-character phrase shows in full.
					if (new_spacenote.length() > 20)
						label_emotion.setText(new_spacenote.substring(0, 20) + ".....");
					else
						label_emotion.setText(new_spacenote);
					// Recording the new phrase only here means a failed update leaves the dialog
					// pre-filled with the last accepted phrase.
					old_spacenote = new_spacenote;
				} else {
					// Any non-success result, including -1, puts the previous phrase back with the
					// same 20-character truncation; a null or empty phrase is set as it is.
					if (old_spacenote != null && !old_spacenote.equals("") && old_spacenote.length() > 20)
						label_emotion.setText(old_spacenote.substring(0, 20) + ".....");
					else
						label_emotion.setText(old_spacenote);
				}
				// Checked after the label is restored, so a logout still leaves the old phrase
				// shown.
				if (msg.arg1 == -1) {
					UserHelp.logout("user.db", PersonActivity.this, MODE_PRIVATE);
					Intent intent = new Intent();
					intent.setClass(PersonActivity.this, LoginActivity.class);
					startActivity(intent);
				}

				// Always dismissed here, since this method always shows the popup first.
				loadingWindow.dismiss();
			}
		});
		CommonParser parser = new CommonParser(rc, resultHandler);
		new Thread(parser).start();
	}

	/**
	 * 异步获取id个人信息
	 */
	private synchronized void asyncLoadPersonInfo() throws Exception {
		// No loading popup is shown for the profile request, and arg1 is not checked before obj is
		// used.
		PersonHandler personHandler = new PersonHandler(new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// 显示错误消息
				if (msg.getData() != null && msg.getData().containsKey("message")
						&& !msg.getData().getString("message").equals(""))
					Toast.makeText(PersonActivity.this, msg.getData().getString("message"), Toast.LENGTH_LONG).show();

				// A rejected session opens login, but a non-null obj is still applied to the views
				// below.
				if (msg.arg1 == -1) {
					UserHelp.logout("user.db", PersonActivity.this, MODE_PRIVATE);
					Intent intent = new Intent();
					intent.setClass(PersonActivity.this, LoginActivity.class);
					startActivity(intent);
				}

				// Setting person here is what unlocks the friends, add/delete and private-message
				// buttons.
				if (msg.obj != null) {
					person = (PersonItem) msg.obj;
					try {
						ImageHelp.setHeadPhoto(PersonActivity.this, person.getHeadpic(), imgview_headphoto);
					} catch (IOException e) {
						Log.d("sns_chinaface_android", Log.getStackTraceString(e));
					}
					label_username.setText(person.getUsername());

					// The full phrase goes into old_spacenote, while the label gets the copy
					// truncated to 20 characters plus ".....".
					String spacenote = person.getSpacenote();
					old_spacenote = person.getSpacenote();

					// 显示心情短语，如果心情短语过长，则截短后显示
					if (spacenote != null && !spacenote.equals("") && spacenote.length() > 20)
						spacenote = spacenote.substring(0, 20) + ".....";
					label_emotion.setText(spacenote);

					// 性别，1为女性，2为男性，其他为未知
					if (person.getSex() == 1) {
						imgview_sex.setImageDrawable(getResources().getDrawable(R.drawable.gender_female));
					} else if (person.getSex() == 2) {
						imgview_sex.setImageDrawable(getResources().getDrawable(R.drawable.gender_male));
					} else {
						imgview_sex.setImageDrawable(null);
					}

					// 显示个人 的日记，相册，好友数量信息
					Spanned blognum_str = Html.fromHtml("<font color='red'>" + person.getBlognum()
							+ "</font><br/><b>" + getResources().getString(R.string.personlog) + "</b>");
					Spanned albumnum_str = Html.fromHtml("<font color='red'>" + person.getAlbumcoun()
							+ "</font><br/><b>" + getResources().getString(R.string.personalbum) + "</b>");
					Spanned friendnum_str = Html.fromHtml("<font color='red'>" + person.getFriendnum()
							+ "</font><br/><b>" + getResources().getString(R.string.personfriend) + "</b>");

					personlog.setText(blognum_str);
					personalbum.setText(albumnum_str);
					personfriend.setText(friendnum_str);

					// 加好友按钮显示
					if (!isMyHome) {
						if (person.getIsfriend() == 0)
							button_addordelfriend.setText(R.string.button_addfriend);
					}

				}
			}
		});

		// "uid" is the profile to read, and "id" and "myuid" are the viewer.
		RequestConstructor rc = new RequestConstructor("POST", "myapp/cp.php?ac=profile&op=getinfo");
		rc.setRequestParameter("uid", "" + userid);
		rc.setRequestParameter("id", "" + currentLoginUser.getUid());
		rc.setRequestParameter("myuid", "" + currentLoginUser.getUid());
		rc.setRequestParameter("myauth", "" + currentLoginUser.getMyAuth());
		rc.setRequestParameter("version", "CF_SNS_C201104180");

		CommonParser parser = new CommonParser(rc, personHandler);
		new Thread(parser).start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person);

		// Starting with "before" lets the feed load at the end of onCreate pass the
		// empty-moveaction gate.
		moveaction = MOVE_BEFORE;

		currentLoginUser = ((ApplicationConstant) getApplication()).getLoginUser();

		Bundle bundle = getIntent().getExtras();
		// For example, extra uid 42 with login uid 7 gives a friend page with type "friend"; uid
		// 7, or no extra at all, gives one's own page.
		if (bundle != null && bundle.containsKey("uid")) {
			userid = bundle.getLong("uid");
			if (userid != currentLoginUser.getUid()) {
				isMyHome = false;
				type = "friend";
			} else {
				isMyHome = true;
				type = "person";
			}
		} else {
			userid = currentLoginUser.getUid();
			isMyHome = true;
			type = "person";
		}

		// 报头内容
		button_activity = (Button) findViewById(R.id.button_person_activity);
		button_record = (Button) findViewById(R.id.button_person_record);
		personlog = (Button) findViewById(R.id.button_personlog);
		personalbum = (Button) findViewById(R.id.button_personalbum);
		personfriend = (Button) findViewById(R.id.button_personfriends);
		button_details = (Button) findViewById(R.id.button_persondetails);
		button_back = (Button) findViewById(R.id.button_topback);
		button_addordelfriend = (Button) findViewById(R.id.button_addordelete_friend);
		button_sendprivatemsg = (Button) findViewById(R.id.button_sendprivatemsg);
		// 顶部的导航，当前的页面，返回按钮
		label_title = (TextView) findViewById(R.id.label_title);
		// 主体内容
		imgview_messpersontopsign1 = (ImageView) findViewById(R.id.label_person_mid_topsign1);
		imgview_messpersontopsign2 = (ImageView) findViewById(R.id.label_person_mid_topsign2);
		imgview_headphoto = (ImageView) findViewById(R.id.img_headphoto);
		label_username = (TextView) findViewById(R.id.label_username);
		label_emotion = (TextView) findViewById(R.id.label_emotion);
		imgview_sex = (ImageView) findViewById(R.id.img_sex);
		layout_linear_friendop = (LinearLayout) findViewById(R.id.layout_linear_friendop);
		// 活动/记录列表
		lst_personview = (ListView) findViewById(R.id.lst_personactivity);

		// Starts the activity tab in the selected text colour, matching the feed load started
		// below.
		button_activity.setTextColor(getResources().getColor(R.color.color_whitestring));

		// 根据是否为自己的主页初始化界面
		initInterfaceAndView();

		// label_emotion is not registered here; initInterfaceAndView registers it only on one's
		// own page.
		button_addordelfriend.setOnClickListener(this);
		button_sendprivatemsg.setOnClickListener(this);
		button_activity.setOnClickListener(this);
		button_record.setOnClickListener(this);

		personlog.setOnClickListener(this);
		personalbum.setOnClickListener(this);
		personfriend.setOnClickListener(this);
		button_details.setOnClickListener(this);
		button_back.setOnClickListener(this);

		lst_personview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		// A gesture becomes a page request on ACTION_UP only when the finger travelled more than
		// 100 pixels vertically and the list already shows its last row (up) or first row (down).
		lst_personview.setOnTouchListener(new View.OnTouchListener() {
			// isTouched makes ACTION_DOWN or the first ACTION_MOVE record starty once per gesture;
			// ACTION_UP clears it.
			private boolean isTouched = false;
			private float endy;
			private float starty;

			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					isTouched = false;
					endy = event.getY();

					// 向上翻页
					if (starty - endy > 100) {
						moveaction = MOVE_BEFORE;

						// With no adapter the count is 0 and the last visible position is -1, so
						// this test passes, but neither instanceof check does and nothing loads.
						if (lst_personview.getLastVisiblePosition() == lst_personview.getCount() - 1) {
							// The loader is chosen by the adapter currently on the list, so a
							// swipe pages only the visible tab.
							BaseAdapter baseAdapter = (BaseAdapter) lst_personview.getAdapter();

							if (baseAdapter instanceof CustomListAdapter) {
								// The last row's dateline and id become the boundary that the feed
								// request sends.
								startfeeddateline = ((CustomListAdapter) baseAdapter).getItemDateline(lst_personview
										.getCount() - 1);
								feed_startid = ((CustomListAdapter) baseAdapter).getItemId(lst_personview.getCount() - 1);
								try {
									asyncLoadFeedListData();
								} catch (Exception e) {
									Log.d("sns_chinaface_android", Log.getStackTraceString(e));
								}
							} else if (baseAdapter instanceof RecordAdapter) {
								startrecorddateline = ((RecordAdapter) baseAdapter).getItemDateline(lst_personview
										.getCount() - 1);
								record_startid = ((RecordAdapter) baseAdapter).getItemId(lst_personview.getCount() - 1);
								try {
									asyncLoadRecordListData();
								} catch (Exception e) {
									Log.d("sns_chinaface_android", Log.getStackTraceString(e));
								}
							}
						}
					}
					// 向下翻页
					else if (endy - starty > 100) {
						Log.d("harry", "move after");
						moveaction = MOVE_AFTER;

						if (lst_personview.getFirstVisiblePosition() == 0) {
							BaseAdapter baseAdapter = (BaseAdapter) lst_personview.getAdapter();
							if (baseAdapter instanceof CustomListAdapter) {
								startfeeddateline = ((CustomListAdapter) baseAdapter).getItemDateline(0);
								feed_startid = ((CustomListAdapter) baseAdapter).getItemId(0);
								try {
									asyncLoadFeedListData();
								} catch (Exception e) {
									Log.d("sns_chinaface_android", Log.getStackTraceString(e));
								}
							} else if (baseAdapter instanceof RecordAdapter) {
								startrecorddateline = ((RecordAdapter) baseAdapter).getItemDateline(0);
								record_startid = ((RecordAdapter) baseAdapter).getItemId(0);
								try {
									asyncLoadRecordListData();
								} catch (Exception e) {
									Log.d("sns_chinaface_android", Log.getStackTraceString(e));
								}
							}
						}
					} else
						moveaction = "";
					break;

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

					// A provisional direction while the finger moves; ACTION_UP always overwrites
					// it before any load runs.
					if ((endy - starty) < 0)
						moveaction = MOVE_BEFORE;
					else if ((endy - starty) > 0)
						moveaction = MOVE_AFTER;
					else
						moveaction = "";
					break;
				}

				// Returning false leaves the event to the ListView, so normal scrolling and item
				// taps still work.
				return false;
			}

		});

		// Both requests run on separate threads and their responses may arrive in either order. If
		// the first throws, the feed load is skipped.
		try {
			asyncLoadPersonInfo();
			asyncLoadFeedListData();
		} catch (Exception e) {
			Log.d("sns_chinaface_android", Log.getStackTraceString(e));
		}
	}

	/**
	 * 异步获取记录列表数据
	 */
	private synchronized void asyncLoadRecordListData() throws Exception {
		// The same empty-moveaction gate as the feed load applies here, so a short swipe on the
		// record tab sends nothing; the tab button sets "before" for its first load.
		if (!moveaction.equals("")) {
			// Shares the lazily created popup with the other async methods.
			if (loadingWindow == null)
				loadingWindow = new ProgressLoadingPopupWindow(this);
			loadingWindow.showAtLocation(lst_personview);
			// Copied for the same reason as in the feed loader: moveaction can change before the
			// response arrives.
			final String action = moveaction;
			RecordHandler recordhandler = new RecordHandler(new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);

					// 显示错误消息
					if (msg.getData() != null && msg.getData().containsKey("message")
							&& !msg.getData().getString("message").equals(""))
						Toast.makeText(PersonActivity.this, msg.getData().getString("message"), Toast.LENGTH_LONG)
								.show();

					// Logout is handled before the list is updated, but a -1 response carries no
					// list, so the order does not matter.
					if (msg.arg1 == -1) {
						UserHelp.logout("user.db", PersonActivity.this, MODE_PRIVATE);
						Intent intent = new Intent();
						intent.setClass(PersonActivity.this, LoginActivity.class);
						startActivity(intent);
					}

					if (msg.arg1 == 1) {
						if (msg.obj != null) {
							List<Item> list_recorditems = (List<Item>) msg.obj;
							if (list_recorditems != null && list_recorditems.size() > 0) {
								// The first non-empty page creates the adapter, with type choosing
								// how RecordAdapter shows rows, and attaches it only while the
								// record tab's marker is visible.
								if (adapter_listrecords == null) {
									adapter_listrecords = new RecordAdapter(PersonActivity.this, list_recorditems, type);
									if (imgview_messpersontopsign2.getVisibility() == View.VISIBLE)
										lst_personview.setAdapter(adapter_listrecords);
								} else {
									// 加到后面
									if (action.equalsIgnoreCase(MOVE_BEFORE)) {
										((RecordAdapter) adapter_listrecords).appendDatasToEnd(list_recorditems);
									}
									// 加到前面
									else if (action.equalsIgnoreCase(MOVE_AFTER)) {
										((RecordAdapter) adapter_listrecords).appendDatasToHead(list_recorditems);
									}
									adapter_listrecords.notifyDataSetChanged();

								}

							}

						}
					}

					// Dismissed for every response, including logout.
					loadingWindow.dismiss();
				}
			});

			// Mirrors the feed request with op "getrecord": 20 per page, startid 0 sent as empty,
			// and the boundary dateline.
			RequestConstructor rc = new RequestConstructor("POST", "myapp/space.php?do=doing");
			rc.setRequestParameter("uid", "" + userid);
			rc.setRequestParameter("view", "me");
			rc.setRequestParameter("op", "getrecord");
			rc.setRequestParameter("startid", record_startid == 0 ? "" : record_startid + "");
			rc.setRequestParameter("ordertype", moveaction);
			rc.setRequestParameter("perpage", "20");
			rc.setRequestParameter("myuid", currentLoginUser.getUid() + "");
			rc.setRequestParameter("myauth", currentLoginUser.getMyAuth());
			rc.setRequestParameter("version", "CF_SNS_C201104180");
			rc.setRequestParameter("dateline", "" + startrecorddateline);

			CommonParser parser = new CommonParser(rc, recordhandler);
			new Thread(parser).start();
		}

	}

	/**
	 * 异步加好友操作
	 */
	private synchronized void asyncAddFriend() throws Exception {
		if (loadingWindow == null)
			loadingWindow = new ProgressLoadingPopupWindow(this);
		loadingWindow.showAtLocation(lst_personview);

		// The handler shows any server message, handles logout and closes the popup; it changes no
		// view on success.
		CommonResultHandler crh = new CommonResultHandler(new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// 显示错误消息
				if (msg.getData() != null && msg.getData().containsKey("message")
						&& !msg.getData().getString("message").equals(""))
					Toast.makeText(PersonActivity.this, msg.getData().getString("message"), Toast.LENGTH_LONG).show();

				if (msg.arg1 == -1) {
					UserHelp.logout("user.db", PersonActivity.this, MODE_PRIVATE);
					Intent intent = new Intent();
					intent.setClass(PersonActivity.this, LoginActivity.class);
					startActivity(intent);
				}

				loadingWindow.dismiss();
			}
		});

		// Sends fixed values for "note" and "gid" ("0"); the fields with those names are not used.
		RequestConstructor rc = new RequestConstructor("POST", "myapp/cp.php?ac=friend");
		rc.setRequestParameter("uid", "" + userid);
		rc.setRequestParameter("op", "add");
		rc.setRequestParameter("dtype", "add");
		rc.setRequestParameter("note", "0");
		rc.setRequestParameter("gid", "0");
		rc.setRequestParameter("myuid", "" + currentLoginUser.getUid());
		rc.setRequestParameter("myauth", currentLoginUser.getMyAuth());
		rc.setRequestParameter("version", "CF_SNS_C201104180");

		CommonParser parser = new CommonParser(rc, crh);

		new Thread(parser).start();
	}

	/**
	 * 异步删除好友操作
	 */
	private synchronized void asyncIgnoreFriend() throws Exception {
		if (loadingWindow == null)
			loadingWindow = new ProgressLoadingPopupWindow(this);
		loadingWindow.showAtLocation(lst_personview);

		CommonResultHandler crh = new CommonResultHandler(new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// 显示错误消息
				if (msg.getData() != null && msg.getData().containsKey("message")
						&& !msg.getData().getString("message").equals(""))
					Toast.makeText(PersonActivity.this, msg.getData().getString("message"), Toast.LENGTH_LONG).show();

				// Success switches the button back to the add label and sets isfriend to 0, so the
				// next tap takes the add path without the confirmation dialog. person is non-null
				// here because the dialog that leads here opens only once it is loaded.
				if (msg.arg1 == 1) {
					try {
						button_addordelfriend.setText(getResources().getString(R.string.button_addfriend));
						person.setIsfriend(0);
					} catch (Exception e) {
						Log.d("sns_chinaface_android", Log.getStackTraceString(e));
					}
				}

				if (msg.arg1 == -1) {
					UserHelp.logout("user.db", PersonActivity.this, MODE_PRIVATE);
					Intent intent = new Intent();
					intent.setClass(PersonActivity.this, LoginActivity.class);
					startActivity(intent);
				}

				loadingWindow.dismiss();
			}
		});

		// Same endpoint as adding a friend, with op "ignore" and "friendsubmit" to remove userid
		// from the viewer's friends.
		RequestConstructor rc = new RequestConstructor("POST", "myapp/cp.php?ac=friend");
		rc.setRequestParameter("uid", "" + userid);
		rc.setRequestParameter("op", "ignore");
		rc.setRequestParameter("friendsubmit", "true");
		rc.setRequestParameter("myuid", "" + currentLoginUser.getUid());
		rc.setRequestParameter("myauth", currentLoginUser.getMyAuth());
		rc.setRequestParameter("version", "CF_SNS_C201104180");

		CommonParser parser = new CommonParser(rc, crh);

		new Thread(parser).start();
	}

}

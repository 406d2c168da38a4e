/*
 * Shows one diary entry: onCreate reads the diary id, its owner id and a list adapter from the
 * intent extras, then starts two background requests. One request fills the owner's photo, name
 * and note, and the other puts the entry's HTML in the web view. Each request runs a CommonParser
 * on its own thread and reports back through a Handler made on the UI thread, so every view update
 * happens there. When the viewer owns the diary, a confirmed delete posts a request and, on
 * success, returns the id to the caller and closes. An arg1 of -1 from any reply logs the user out
 * and opens the login screen.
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
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvetor.terminal.sns.chinaface.R;
import com.alvetor.terminal.sns.chinaface.adapter.DiaryListAdapter;
import com.alvetor.terminal.sns.chinaface.entity.ApplicationConstant;
import com.alvetor.terminal.sns.chinaface.entity.Item;
import com.alvetor.terminal.sns.chinaface.entity.blog.CommentItem;
import com.alvetor.terminal.sns.chinaface.entity.blog.DiaryItem;
import com.alvetor.terminal.sns.chinaface.entity.blog.PersonItem;
import com.alvetor.terminal.sns.chinaface.entity.blog.UserItem;
import com.alvetor.terminal.sns.chinaface.network.RequestConstructor;
import com.alvetor.terminal.sns.chinaface.util.ImageHelp;
import com.alvetor.terminal.sns.chinaface.util.UserHelp;
import com.alvetor.terminal.sns.chinaface.util.handler.CommonResultHandler;
import com.alvetor.terminal.sns.chinaface.util.handler.DiaryHandler;
import com.alvetor.terminal.sns.chinaface.util.handler.PersonHandler;
import com.alvetor.terminal.sns.chinaface.util.saxparser.CommonParser;
import com.alvetor.terminal.sns.chinaface.view.ProgressLoadingPopupWindow;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Holds the login user and the loading popup across callbacks, and reloads the user on resume so
 * that later requests send the current uid and auth.
 */
public class DiaryDetailActivity extends Activity {
	private WebView webview_diarydetail;
	private Button button_topback;
	private Button button_writecomment;
	private Button button_delete;
	private Button button_forward;
	private ImageView imgview_headphoto;
	private TextView label_username;
	private TextView label_emotion;
	/**
	 * Defaults to 0 when the extra is absent, and 0 stops both loads from starting.
	 */
	private long diaryid;
	private long diaryownerid;
	/**
	 * Set only when the owner extra is present; true when the owner id equals the login uid.
	 */
	private boolean isMyHome;
	private Handler loadDiaryDetailHandler;
	private UserItem currentLoginUser;
	private ProgressLoadingPopupWindow loadingWindow;
	private String diarydetail_url;
	/**
	 * Picks which end of the sorted comment list getMinId returns; onCreate sets it to
	 * MOVE_BEFORE.
	 */
	private String moveaction;
	private DiaryListAdapter adapter_diarylist;
	private static String MOVE_BEFORE = "before";
	private static String MOVE_AFTER = "after";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.diary_detail);
		// Must be non-null whenever "diaryownerid" is passed, because the uid comparison below
		// dereferences it before any null check.
		currentLoginUser = ((ApplicationConstant) getApplication()).getLoginUser();
		moveaction = MOVE_BEFORE;
		webview_diarydetail = (WebView) findViewById(R.id.webview_diarydetail);
		button_writecomment = (Button) findViewById(R.id.button_feedback);
		button_topback = (Button) findViewById(R.id.button_topback);
		button_delete = (Button) findViewById(R.id.button_delete);
		button_forward = (Button) findViewById(R.id.button_forward);
		imgview_headphoto = (ImageView) findViewById(R.id.img_headphoto);
		label_username = (TextView) findViewById(R.id.label_username);
		label_emotion = (TextView) findViewById(R.id.label_emotion);

		button_topback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null && bundle.containsKey("diaryid")) {
			diaryid = bundle.getLong("diaryid");
		}
		if (bundle != null && bundle.containsKey("diaryadapter")) {
			adapter_diarylist = (DiaryListAdapter) bundle.getSerializable("diaryadapter");
		}
		// Without this extra the delete button keeps its layout visibility and gets no listener,
		// and no data is loaded.
		if (bundle != null && bundle.containsKey("diaryownerid")) {
			diaryownerid = bundle.getLong("diaryownerid");
			if (diaryownerid == currentLoginUser.getUid()) {
				isMyHome = true;
				button_delete.setVisibility(View.VISIBLE);
				button_delete.setOnClickListener(new Button.OnClickListener() {
					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(DiaryDetailActivity.this).setTitle(R.string.title_blogprocess)
								.setMessage(R.string.title_confirmdeleteblog)
								.setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// Created lazily and then reused, so repeated deletes show
										// the same popup and onPause can dismiss it.
										if (loadingWindow == null) {
											loadingWindow = new ProgressLoadingPopupWindow(DiaryDetailActivity.this);
										}
										loadingWindow.showAtLocation(webview_diarydetail);
										// The Handler is built here on the UI thread, so the
										// parser thread's reply runs on the UI thread and may
										// touch views and finish the activity.
										CommonResultHandler resultHandler = new CommonResultHandler(new Handler() {
											@Override
											public void handleMessage(Message msg) {
												super.handleMessage(msg);
												if (msg.getData() != null && msg.getData().containsKey("message")) {
													// An empty message is skipped so that no blank toast
													// appears.
													if (!msg.getData().getString("message").equals("")) {
														Toast.makeText(DiaryDetailActivity.this, msg.getData().getString("message"), Toast.LENGTH_LONG).show();
													}
												}
												// -1 means the session is no longer valid: the
												// stored user is cleared and login is opened, but
												// this activity stays open.
												if (msg.arg1 == -1) {
													UserHelp.logout("user.db", DiaryDetailActivity.this, MODE_PRIVATE);
													Intent intent = new Intent();
													intent.setClass(DiaryDetailActivity.this, LoginActivity.class);
													startActivity(intent);
												} else if (msg.arg1 == 1) {
													Intent intent = new Intent();
													Bundle bundle = new Bundle();
													bundle.putLong("diaryid", diaryid);
													intent.putExtras(bundle);
													DiaryDetailActivity.this.setResult(ApplicationConstant.BLOG_DELETE_RESULT, intent);
													DiaryDetailActivity.this.finish();
												}
												// The loading window is dismissed after every result.
												loadingWindow.dismiss();
											}
										});
										RequestConstructor rc = new RequestConstructor("POST", "myapp/cp.php?ac=blog");
										rc.setRequestParameter("blogid", "" + diaryid);
										rc.setRequestParameter("op", "delete");
										rc.setRequestParameter("inajax", "1");
										rc.setRequestParameter("myuid", "" + currentLoginUser.getUid());
										rc.setRequestParameter("myauth", "" + currentLoginUser.getMyAuth());
										rc.setRequestParameter("version", "CF_SNS_C201104180");
										try {
											CommonParser parser = new CommonParser(rc, resultHandler);
											// The request runs off the UI thread. Only errors
											// thrown while building or starting it are logged
											// here; the outcome arrives later through
											// resultHandler.
											new Thread(parser).start();
										} catch (Exception e) {
											Log.d("sns_chinaface_android", Log.getStackTraceString(e));
										}
									}
								}).setNegativeButton(R.string.button_cancel, null).show();
					}
				});
			}else{
				isMyHome = false;
				button_delete.setVisibility(View.GONE);
			}
		}

		try {
			// Both ids are needed because each request sends the owner as "uid" and the diary as
			// "id". With either one at 0 the header and content stay empty.
			if (diaryid != 0 && diaryownerid != 0) {
				asycLoadUserInfo();
				loadDiaryDetailById();
			}
		} catch (Exception e) {
			Log.d("sns_chinaface_android", Log.getStackTraceString(e));
		}

		// The comment screen receives the diary and owner ids with commenttype "blogid", so it
		// knows which kind of target the comment is for.
		button_writecomment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putLong("targetid", diaryid);
				bundle.putLong("targetownerid", diaryownerid);
				bundle.putString("commenttype", "blogid");
				intent.putExtras(bundle);
				intent.setClass(DiaryDetailActivity.this, CommentDetailActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume, so a login done in another activity is seen by the next
		// request.
		currentLoginUser = ((ApplicationConstant) getApplication()).getLoginUser();
	}

	/**
	 * The result arrives only through personhandler; nothing is returned to the caller.
	 */
	private void asycLoadUserInfo() throws ParserConfigurationException, SAXException {
		if (currentLoginUser == null) {
			currentLoginUser = ((ApplicationConstant) getApplication()).getLoginUser();
		}
		Handler personhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A reply without a PersonItem leaves the header views as they were.
				if (msg.obj != null) {
					PersonItem person = (PersonItem) msg.obj;
					try {
						ImageHelp.setHeadPhoto(DiaryDetailActivity.this, person.getHeadpic(), imgview_headphoto);
					} catch (IOException e) {
						Log.d("sns_chinaface_android", Log.getStackTraceString(e));
					}
					label_username.setText(person.getUsername());
					label_emotion.setText(person.getSpacenote());
				}
			}
		};

		PersonHandler personhandleimpl = new PersonHandler(personhandler);
		RequestConstructor rc = new RequestConstructor("POST", "myapp/cp.php?ac=profile&op=getinfo");
		rc.setRequestParameter("uid", "" + diaryownerid);
		// "uid" names the profile owner whose info is wanted, while "id" and "myuid" both carry
		// the viewer's own uid.
		rc.setRequestParameter("id", "" + currentLoginUser.getUid());
		rc.setRequestParameter("myuid", "" + currentLoginUser.getUid());
		rc.setRequestParameter("myauth", "" + currentLoginUser.getMyAuth());
		rc.setRequestParameter("version", "CF_SNS_C201104180");
		CommonParser parser = new CommonParser(rc, personhandleimpl);
		new Thread(parser).start();
	}

	private void loadDiaryDetailById() throws ParserConfigurationException, SAXException {
		if (currentLoginUser == null) {
			currentLoginUser = ((ApplicationConstant) getApplication()).getLoginUser();
		}
		// Kept in a field, unlike the other handlers, and built on the UI thread so the parser
		// thread's reply can update the web view.
		loadDiaryDetailHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Unlike the delete handler, this shows the message even when it is empty.
				if (msg.getData() != null && msg.getData().containsKey("message")) {
					Toast.makeText(DiaryDetailActivity.this, msg.getData().getString("message"), Toast.LENGTH_LONG).show();
				}
				if (msg.obj != null) {
					DiaryItem item = (DiaryItem) msg.obj;
					// percent-encode characters that loadData would otherwise misread
					String content = item.getHtml();
					// "%" must be encoded first. Otherwise the "%" in "%23" and "%27" would be
					// encoded again: "50% #1" becomes "50%25 %231", but with "%" done last it
					// would become "50%25 %25231".
					content = content.replaceAll("%", "%25");
					content = content.replaceAll("#", "%23");
					content = content.replaceAll("'", "%27");

					webview_diarydetail.loadData(content, "text/html", "utf-8");
				}
				// The HTML is loaded before this check, so any content that came with a -1 still
				// appears behind the login screen.
				if (msg.arg1 == -1) {
					UserHelp.logout("user.db", DiaryDetailActivity.this, MODE_PRIVATE);
					Intent intent = new Intent();
					intent.setClass(DiaryDetailActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			}
		};

		DiaryHandler diaryhandleimpl = new DiaryHandler(loadDiaryDetailHandler);
		RequestConstructor rc = new RequestConstructor("POST", "myapp/space.php?do=blog");
		rc.setRequestParameter("uid", "" + diaryownerid);
		rc.setRequestParameter("id", "" + diaryid);
		rc.setRequestParameter("myuid", "" + currentLoginUser.getUid());
		rc.setRequestParameter("myauth", currentLoginUser.getMyAuth());
		rc.setRequestParameter("version", "CF_SNS_C201104180");
		CommonParser parser = new CommonParser(rc, diaryhandleimpl);
		new Thread(parser).start();
	}

	/**
	 * Casts every item to CommentItem, so a list holding any other Item type throws
	 * ClassCastException. The copy is sorted by CommentItem's natural order, and the method
	 * returns the first cid for MOVE_BEFORE and the last cid otherwise. For example, with cids
	 * sorted as 3, 7, 9, it returns 3 when moving before and 9 when moving after; an empty list
	 * gives 0.
	 */
	private long getMinId(List<Item> list_commentitems) {
		List<CommentItem> list_tmpitems = new ArrayList<CommentItem>();
		for (int i = 0; i < list_commentitems.size(); i++) {
			list_tmpitems.add((CommentItem) list_commentitems.get(i));
		}
		Collections.sort(list_tmpitems);
		return list_tmpitems.size() > 0 ? (moveaction.equalsIgnoreCase(MOVE_BEFORE) ? list_tmpitems.get(0).getCid() : list_tmpitems.get(list_tmpitems.size() - 1).getCid()) : 0;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismisses the popup when the activity pauses, so it does not stay on screen over another
		// activity; the delete callback dismisses it again if its reply arrives later.
		if (loadingWindow != null) {
			loadingWindow.dismiss();
		}
	}
}

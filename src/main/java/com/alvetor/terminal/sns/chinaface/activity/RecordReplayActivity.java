/*
 * Lets the user write one short text and posts it to the server as a reply to a "doing" post, a
 * comment on a picture, or a private message, depending on which keys the launching Intent's
 * extras carry. onCreate copies those extras into fields and sets the title, and a TextWatcher
 * keeps a characters-left label current. Pressing send calls each matching sender method; each one
 * shows the shared loading popup, builds a POST through RequestConstructor and runs a CommonParser
 * on a new thread. The parser reports back through a CommonResultHandler wrapping a Handler made
 * on the UI thread, and that Handler closes the popup, shows a toast, and may finish the activity
 * or send the user to log in again.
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
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alvetor.terminal.sns.chinaface.R;
import com.alvetor.terminal.sns.chinaface.entity.ApplicationConstant;
import com.alvetor.terminal.sns.chinaface.entity.blog.UserItem;
import com.alvetor.terminal.sns.chinaface.network.RequestConstructor;
import com.alvetor.terminal.sns.chinaface.util.UserHelp;
import com.alvetor.terminal.sns.chinaface.util.handler.CommonResultHandler;
import com.alvetor.terminal.sns.chinaface.util.saxparser.CommonParser;
import com.alvetor.terminal.sns.chinaface.view.ProgressLoadingPopupWindow;

/**
 * 所有的留言，以及回復都是在這里
 */
public class RecordReplayActivity extends Activity implements View.OnClickListener {

	private Button button_topback;
	private Button button_save;
	private EditText msg;
	private TextView label_titlerecord;
	private Button button_facial;
	private TextView label_wordnumleft;
	/**
	 * At first this holds the raw words-left template from resources, then the formatted text,
	 * which is why the watcher reloads the template before formatting.
	 */
	private String hintwords;
	/**
	 * Id of the doing post being replied to; it stays 0 when the extra is absent, and 0 means no
	 * doing reply is sent.
	 */
	private long doid;
	private long uid;
	private long id;
	/**
	 * Picture id for a picture comment; 0, the default, means no picture comment is sent.
	 */
	private long picid;
	private String blogusername;
	private String comment_username;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_record);

		button_topback = (Button) findViewById(R.id.imgbutton_topback);
		button_save = (Button) findViewById(R.id.imgbutton_send);
		msg = (EditText) findViewById(R.id.text_msgcontent);
		label_titlerecord = (TextView) findViewById(R.id.label_recordtitle);
		button_facial = (Button) findViewById(R.id.button_facical);
		label_wordnumleft = (TextView) findViewById(R.id.label_wordnumleft);
		hintwords = getResources().getString(R.string.hint_wordsleft);
		button_topback.setOnClickListener(this);
		button_save.setOnClickListener(this);

		Bundle bundle = getIntent().getExtras();
		// Each key is checked on its own, so when several are present the later block's title
		// overwrites the earlier one: a username extra wins over picid, and picid wins over doid.
		if (bundle != null && bundle.containsKey("doid")) { // 回復表白
			doid = bundle.getLong("doid");
			label_titlerecord.setText(getResources().getString(
					R.string.title_recallrecord));
		}

		if (bundle != null && bundle.containsKey("id")) {
			id = bundle.getLong("id");
		}

		if (bundle != null && bundle.containsKey("uid")) {
			uid = bundle.getLong("uid");
		}

		if (bundle != null && bundle.containsKey("picid")) { // 回復照片
			picid = bundle.getLong("picid");
			button_facial.setVisibility(View.GONE);
			label_titlerecord.setText(getResources().getString(
					R.string.title_newcomment));
		}

		if (bundle != null && bundle.containsKey("piccommentuser")) {
			comment_username = bundle.getString("piccommentuser");
		}

		if (bundle != null && bundle.containsKey("username")) { // 发私信
			username = bundle.getString("username");
			label_titlerecord.setText(getResources().getString(
					R.string.button_sendprivatemsg));
		}

		if (bundle != null && bundle.containsKey("blogusername")) {
			blogusername = bundle.getString("blogusername");
		}

		// /控制字數的限制
		hintwords = String.format(hintwords, ApplicationConstant.COMMENT_MAX_WORDS);
		// The label starts at the full limit, formatted into the template's single placeholder.
		label_wordnumleft.setText(hintwords);

		msg.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Nothing here trims the input, so text longer than the limit gives a negative
				// count; with a limit of 140 and 150 characters typed, the label shows -10.
				int numleft = ApplicationConstant.COMMENT_MAX_WORDS - s.length();
				// The template must be reloaded because hintwords now holds already formatted text
				// with no placeholder left in it.
				hintwords = getResources().getString(R.string.hint_wordsleft);
				label_wordnumleft.setText(String.format(hintwords, numleft));
			}

			@Override
			public void afterTextChanged(Editable s) {

			}

		});
	}

	/**
	 * Declared here but set in onCreate from the username extra; a non-empty value selects the
	 * private-message path.
	 */
	private String username; // 收信人，用在發送私信

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgbutton_topback: // 返回之前的界面
			finish();
			break;
		case R.id.imgbutton_send:
			try {
				// The three checks are independent rather than else-if, so one press starts one
				// request per mode the extras set; with none set, nothing is sent.
				if (username != null && !username.equals("")) { // 短信的处理
					sendprivatemsg();
				}
				if (doid != 0) { // 回复表白
					recordrecall();
				}
				if (picid != 0) { // 回复图片
					piccomment();
				}
			} catch (Exception e) {
				// Exceptions from the sender methods are logged and otherwise ignored, and the
				// activity stays open.
				Log.d("sns_chinaface_android", Log.getStackTraceString(e));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Created lazily by whichever sender runs first and reused by the others; each result handler
	 * and onPause dismiss it.
	 */
	private ProgressLoadingPopupWindow loadingWindow;

	// /表白回復的方法，在這里回復
	private synchronized void recordrecall() throws Exception {

		// ///////////////////////////打開表白進度條
		if (loadingWindow == null) {
			loadingWindow = new ProgressLoadingPopupWindow(this);
		}
		// Anchored to the back button and shown before the request starts, so it covers the wait
		// for the network thread.
		loadingWindow.showAtLocation(button_topback);

		// The Handler is created here on the UI thread, so handleMessage runs on the main thread
		// and can touch views and start activities even though the request runs on a background
		// thread.
		CommonResultHandler crh = new CommonResultHandler(new Handler() {

			@Override
			public void handleMessage(Message msg) { // 处理回复后，从网络
				super.handleMessage(msg);
				if (msg.getData() != null && msg.getData().containsKey("message")) {
					Toast.makeText(RecordReplayActivity.this,
							msg.getData().getString("message"),
							Toast.LENGTH_LONG).show();
				}
				// An arg1 of 1 returns result code 1 to the caller, which lets the caller tell a
				// doing reply from a picture comment, which returns code 2.
				if (msg.arg1 == 1) {
					RecordReplayActivity.this.setResult(1);
					RecordReplayActivity.this.finish();
				}

				// An arg1 of -1 clears the local login in user.db and opens LoginActivity; this
				// activity is not finished here.
				if (msg.arg1 == -1) {
					UserHelp.logout("user.db", RecordReplayActivity.this, MODE_PRIVATE);
					Intent intent = new Intent();
					intent.setClass(RecordReplayActivity.this,
							LoginActivity.class);
					RecordReplayActivity.this.startActivity(intent);
				}

				// This runs for every result whatever arg1 is, so the popup closes on success,
				// failure and re-login alike.
				loadingWindow.dismiss();
			}

		});

		UserItem user = ((ApplicationConstant) getApplication()).getLoginUser();
		String message = "";
		// Prefixes the text with the recall string formatted with the replied-to name, plus a tab;
		// a template "to %s:" and name X give "to X:\tbody".
		if (blogusername != null && !blogusername.equals("")) { // 如果被回復人名字不為空，必須要添加

			message += String.format(
					getResources().getString(R.string.recall), blogusername)
					+ "\t";
		}
		// The typed text is trimmed; an empty box still sends a request that carries only the
		// prefix or an empty message.
		message += msg.getText().toString().trim();

		RequestConstructor rc = new RequestConstructor("POST",
				"myapp/cp.php?ac=doing");
		rc.setRequestParameter("op", "comment");
		rc.setRequestParameter("view", "me");
		// doid and id are sent as decimal strings, and each is 0 when its extra was absent.
		rc.setRequestParameter("doid", doid + "");
		rc.setRequestParameter("id", id + "");
		rc.setRequestParameter("uid", user.getUid() + "");
		rc.setRequestParameter("message", message);
		rc.setRequestParameter("myuid", user.getUid() + "");
		rc.setRequestParameter("myauth", user.getMyAuth());
		rc.setRequestParameter("version", "CF_SNS_C201104180");
		// The parser takes both the request and the handler, and starting it on a new Thread keeps
		// the network call off the UI thread.
		CommonParser cp = new CommonParser(rc, crh);
		new Thread(cp).start();
	}

	// //////发私信的， 在这里发私信
	private synchronized void sendprivatemsg() throws Exception {

		// ///////////////////////////打開私信进度条

		if (loadingWindow == null) {
			loadingWindow = new ProgressLoadingPopupWindow(this);
		}
		loadingWindow.showAtLocation(button_topback);

		CommonResultHandler crh = new CommonResultHandler(new Handler() {

			@Override
			public void handleMessage(Message msg) { // 处理回复后，从网络
				super.handleMessage(msg);
				if (msg.getData() != null && msg.getData().containsKey("message")) {
					Toast.makeText(RecordReplayActivity.this,
							msg.getData().getString("message"),
							Toast.LENGTH_LONG).show();
				}
				// A private message finishes without setting a result, so the caller gets the
				// default result code.
				if (msg.arg1 == 1) {
					RecordReplayActivity.this.finish();
				}
				// 用戶session失效，重新登錄
				if (msg.arg1 == -1) {
					UserHelp.logout("user.db", RecordReplayActivity.this, MODE_PRIVATE);
					Intent intent = new Intent();
					intent.setClass(RecordReplayActivity.this,
							LoginActivity.class);
					RecordReplayActivity.this.startActivity(intent);
				}

				loadingWindow.dismiss();
			}

		});

		UserItem user = ((ApplicationConstant) getApplication()).getLoginUser();
		String message = msg.getText().toString().trim();

		RequestConstructor rc = new RequestConstructor("POST",
				"myapp/cp.php?ac=pm");
		rc.setRequestParameter("op", "send");
		// The uid from the extras is the recipient here, and pmid is always sent as 0.
		rc.setRequestParameter("touid", uid + "");
		rc.setRequestParameter("pmid", 0 + "");
		rc.setRequestParameter("username", username);
		rc.setRequestParameter("message", message);
		rc.setRequestParameter("myuid", user.getUid() + "");
		rc.setRequestParameter("myauth", user.getMyAuth());
		rc.setRequestParameter("version", "CF_SNS_C201104180");

		CommonParser cp = new CommonParser(rc, crh);
		new Thread(cp).start();
	}

	private synchronized void piccomment() throws Exception {
		// ////////////////打開進度條
		if (loadingWindow == null) {
			loadingWindow = new ProgressLoadingPopupWindow(this);
		}
		loadingWindow.showAtLocation(button_topback);

		CommonResultHandler crh = new CommonResultHandler(new Handler() {
			@Override
			public void handleMessage(Message msg) { // 处理回复，从网络到界面
				super.handleMessage(msg);
				if (msg.getData() != null && msg.getData().containsKey("message")) {
					Toast.makeText(RecordReplayActivity.this,
							msg.getData().getString("message"),
							Toast.LENGTH_LONG).show();
				}
				if (msg.arg1 == 1) {
					// Result code 2 marks a picture comment as sent.
					RecordReplayActivity.this.setResult(2);
					RecordReplayActivity.this.finish();
				}

				// 用戶session失效，重新登錄
				if (msg.arg1 == -1) {
					UserHelp.logout("user.db", RecordReplayActivity.this, MODE_PRIVATE);
					Intent intent = new Intent();
					intent.setClass(RecordReplayActivity.this,
							LoginActivity.class);
					RecordReplayActivity.this.startActivity(intent);
				}

				// 关闭加载窗口
				loadingWindow.dismiss();
			}
		});
		UserItem user = ((ApplicationConstant) getApplication()).getLoginUser();
		String message = "";

		// Same prefix rule as the doing reply, but with the picture comment user's name.
		if (comment_username != null && !comment_username.equals("")) { // 如果被回復人名字不為空，必須要添加
			message += String.format(
					getResources().getString(R.string.recall),
					comment_username) + "\t";
		}

		message += msg.getText().toString().trim();
		RequestConstructor rc = new RequestConstructor("POST",
				"myapp/cp.php?ac=comment");
		rc.setRequestParameter("op", "addcomment");
		rc.setRequestParameter("message", message);
		rc.setRequestParameter("uid", uid + "");
		// idtype names the kind of id carried in the id parameter, here the picture id.
		rc.setRequestParameter("idtype", "picid");
		rc.setRequestParameter("id", picid + "");
		rc.setRequestParameter("myuid", user.getUid() + "");
		rc.setRequestParameter("myauth", user.getMyAuth());
		rc.setRequestParameter("version", "CF_SNS_C201104180");
		CommonParser cp = new CommonParser(rc, crh);
		new Thread(cp).start();
	}

	@Override
	protected void onPause() {
		// Closing the popup when the activity leaves the foreground keeps it from staying on a
		// window that is going away; a result arriving later dismisses it again.
		super.onPause();
		if (loadingWindow != null) {
			loadingWindow.dismiss();
		}
	}

}

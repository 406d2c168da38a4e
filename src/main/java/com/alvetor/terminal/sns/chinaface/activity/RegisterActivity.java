/*
 * Collects sign-up details, checks them locally and, if they pass, posts a registration request on
 * a background thread. onClick validates the fields in a fixed order and stops at the first
 * failure with a toast, then shows a loading popup and runs a CommonParser with a UserHandler. The
 * handler runs on the UI thread and toasts any message. When the returned UserItem carries a
 * non-empty auth string, it records the new account in user.db, stores it on the application
 * object, opens PersonActivity and finishes. The back button and onPause only close the screen or
 * the popup.
 */
package com.alvetor.terminal.sns.chinaface.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.alvetor.terminal.sns.chinaface.R;
import com.alvetor.terminal.sns.chinaface.entity.ApplicationConstant;
import com.alvetor.terminal.sns.chinaface.entity.blog.UserItem;
import com.alvetor.terminal.sns.chinaface.network.RequestConstructor;
import com.alvetor.terminal.sns.chinaface.util.UserHelp;
import com.alvetor.terminal.sns.chinaface.util.handler.UserHandler;
import com.alvetor.terminal.sns.chinaface.util.saxparser.CommonParser;
import com.alvetor.terminal.sns.chinaface.view.ProgressLoadingPopupWindow;

/**
 * 注冊活動實體
 */
public class RegisterActivity extends Activity implements
		android.view.View.OnClickListener {

	private Button regeditbutton;
	private Button regeditbackbutton;
	private EditText regeditname;
	private EditText regeditpaswd;
	private EditText reregeditpaswd;
	private EditText regeditemail;
	private EditText regeditrealname;
	/**
	 * Rebuilt on every register press, so each attempt sends a fresh request.
	 */
	private RequestConstructor rc;
	private String name;
	private String paswd;
	private String repaswd;
	private String email;
	private String realname;
	/**
	 * The account saved after a successful sign-up; the handler qualifies it with
	 * RegisterActivity.this because a local variable there has the same name.
	 */
	private UserItem user;
	private ProgressLoadingPopupWindow loadingwindow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);

		regeditbutton = (Button) findViewById(R.id.button_regeditbutton);
		regeditbackbutton = (Button) findViewById(R.id.button_regeditbackbutton);
		regeditbutton.setOnClickListener(this);
		regeditbackbutton.setOnClickListener(this);
		regeditname = (EditText) findViewById(R.id.edittext_regeditname);
		regeditpaswd = (EditText) findViewById(R.id.edittext_regeditpswd);
		reregeditpaswd = (EditText) findViewById(R.id.edittext_reregeditpswd);
		regeditemail = (EditText) findViewById(R.id.edittext_regeditemail);
		regeditrealname = (EditText) findViewById(R.id.edittext_regeditrealname);
	}

	@Override
	public void onClick(View v) {
		// 按鈕的的點擊事件
		switch (v.getId()) {
		case R.id.button_regeditbutton: // / 註冊的點擊方法
			Log.d("register", "register start");
			// Every field is trimmed before the checks, so a name made only of spaces counts as
			// empty.
			name = regeditname.getText().toString().trim();
			paswd = regeditpaswd.getText().toString().trim();
			repaswd = reregeditpaswd.getText().toString().trim();
			email = regeditemail.getText().toString().trim();
			realname = regeditrealname.getText().toString().trim();

			if (name == null || name.equals("")) {
				Toast.makeText(this, R.string.username, Toast.LENGTH_LONG)
						.show();
				return;
			}

			// Length is counted in chars on the trimmed name, and 3 to 15 passes: "ab" fails and
			// "abc" passes.
			if (name.length() < 3 || name.length() > 15) {
				Toast.makeText(this, R.string.usernamelength, Toast.LENGTH_LONG)
						.show();
				return;
			}

			if (paswd == null || paswd.equals("")) {
				Toast.makeText(this, R.string.userpaswd, Toast.LENGTH_LONG)
						.show();
				return;
			}
			if (repaswd == null || repaswd.equals("")) {
				Toast.makeText(this, R.string.reuserpaswd, Toast.LENGTH_LONG)
						.show();
				return;
			}

			// The passwords are compared only after both are known to be non-empty, and the
			// comparison is case-sensitive.
			if (!paswd.equals(repaswd)) {
				Toast.makeText(this, R.string.paswdequals, Toast.LENGTH_LONG)
						.show();
				return;
			}

			if (email == null || email.equals("")) {
				Toast.makeText(this, R.string.regeditemail, Toast.LENGTH_LONG)
						.show();
				return;
			}

			// The format check is left to UserHelp; only its boolean result is used here.
			if (!UserHelp.isNameAdressFormat(email)) {
				Toast.makeText(this, R.string.isemail, Toast.LENGTH_LONG)
						.show();
				return;
			}

			Log.d("sns_chinaface_android", "register information");
			Log.d("sns_chinaface_android", "username:" + name);
			Log.d("sns_chinaface_android", "email:" + email);

			try {
				rc = new RequestConstructor("POST", "myapp/do.php?ac=register");
				rc.setRequestParameter("username", name);
				rc.setRequestParameter("password", paswd);
				rc.setRequestParameter("password2", repaswd);
				rc.setRequestParameter("email", email);
				rc.setRequestParameter("realname", name);
				rc.setRequestParameter("realname", realname);
				rc.setRequestParameter("version", "CF_SNS_C201104180");
				/******************* 打开加载窗口 ************************/
				if (loadingwindow == null) {
					loadingwindow = new ProgressLoadingPopupWindow(this);
				}
				// The popup is anchored to the back button and shown before the thread starts; the
				// handler or onPause closes it.
				loadingwindow.showAtLocation(regeditbackbutton);
				/************* 打开加载窗口完成 ***************************/
				UserHandler uh = new UserHandler(new Handler() {

					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// An empty message string is not toasted.
						if (msg.getData() != null
								&& msg.getData().containsKey("message")
								&& !msg.getData().getString("message")
										.equals("")) {
							Toast.makeText(RegisterActivity.this,
									msg.getData().getString("message"),
									Toast.LENGTH_LONG).show();
						}

						// msg.obj is cast to UserItem, so the parser must supply that type; the
						// user's getMsg text is toasted as well.
						if (msg.obj != null) { // /如果用戶註冊不成功會沒有信息
							UserItem user = (UserItem) msg.obj;
							String msgstr = user.getMsg();
							Toast.makeText(RegisterActivity.this, msgstr,
									Toast.LENGTH_LONG).show();
							Log.d("sns_chinaface_android",
									"return register information ");
							Log.d("sns_chinaface_android",
									"msg:" + user.getMyAuth());
							// A non-empty auth string is the success test; getMyAuth must not
							// return null here, or the equals call throws.
							if (!user.getMyAuth().equals("")) { // 如果用戶校驗碼不為空
								// ，意味着註冊成功
								// 那么就插入本地的數據庫，并且跳到PersonActivity
								RegisterActivity.this.user = new UserItem();
								RegisterActivity.this.user
										.setEmail(RegisterActivity.this.email);
								RegisterActivity.this.user
										.setPassword(RegisterActivity.this.paswd);
								RegisterActivity.this.user
										.setUsername(RegisterActivity.this.name);
								// The object handed to adduser holds "0" as its auth value and the
								// uid from the reply; the real auth string is set only after the
								// insert.
								RegisterActivity.this.user.setMyAuth("0");
								RegisterActivity.this.user.setUid(user.getUid());
								RegisterActivity.this.user
										.setLoginname(RegisterActivity.this.name);
								RegisterActivity.this.user.setIsuseing(1); // 表示用戶正在使用的狀態
								// 修改全部用戶的使用狀態為未使用
								UserHelp.rgupduser(null, "user.db",
										RegisterActivity.this, MODE_PRIVATE);
								// The in-use reset runs before the add, so only the new row,
								// marked with setIsuseing(1), is left in use.
								UserHelp.adduser(RegisterActivity.this.user,
										"user.db", RegisterActivity.this, MODE_PRIVATE);
								Intent intent = new Intent();
								// The uid is set again, and the real auth replaces "0" before the
								// user is put on the application object, so later requests use the
								// server's auth.
								RegisterActivity.this.user.setUid(user.getUid());
								RegisterActivity.this.user.setMyAuth(user
										.getMyAuth());
								((ApplicationConstant) RegisterActivity.this
										.getApplication())
										.setUser(RegisterActivity.this.user);
								intent.setClass(RegisterActivity.this,
										PersonActivity.class);
								// PersonActivity starts and this activity finishes, so going back
								// does not return to the form.
								RegisterActivity.this.startActivity(intent);
								RegisterActivity.this.finish();
							}
						}
						// 关闭加载窗口
						loadingwindow.dismiss();
					}

				});

				// /发送http通讯请求
				CommonParser cp = new CommonParser(rc, uh);
				// The request runs off the UI thread; exceptions thrown while building it are only
				// logged, and the form stays open.
				new Thread(cp).start();
			} catch (Exception e) {
				Log.d("sns_chinaface_android", Log.getStackTraceString(e));
			}

			break;
		case R.id.button_regeditbackbutton: // 取消註冊是發生的事件
			Log.d("register", "register return back");
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		// Dismissing on pause keeps the popup from outliving the visible window; the handler may
		// dismiss it again later.
		super.onPause();
		if (loadingwindow != null) {
			loadingwindow.dismiss();
		}
	}

}

/*
 * Login screen that either skips itself when a saved user exists or sends the typed name and
 * password as a POST login request on a background thread. onCreate reads the "isadduser" and
 * "user" extras. Unless a user is being added, it puts a record from user.db on the application
 * object and starts HomeActivity at once. A login click builds a RequestConstructor, shows a
 * loading popup and runs a CommonParser with a UserHandler on a new thread. The reply is handled
 * on the UI thread, stores the user through UserHelp and opens HomeActivity.
 */
package com.alvetor.terminal.sns.chinaface.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

public class LoginActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	// 登陆布局控件
	private EditText loginname;
	private EditText loginpasswd;
	private Button loginbutton;
	private Button loginregesiter;
	private CheckBox logincheck;
	private Button loginedit_nameclear;
	private Button loginedit_passclear;

	// 保存用户信息
	private String name;
	private String passwd;
	/**
	 * 1 when the remember box is ticked, 0 otherwise; starts at 0 and is changed only by
	 * onCheckedChanged.
	 */
	private int iscbx_checked;
	/**
	 * Created on the first login click and reused afterwards; dismissed when a reply is handled
	 * and in onPause.
	 */
	private ProgressLoadingPopupWindow loadingWindow;
	
	
	/**
	 * Replaced with a new request on every login click.
	 */
	private RequestConstructor rc;//请求构造器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.login);
		// 获取布局控件
		loginbutton = (Button) this.findViewById(R.id.button_loginbutton);
		logincheck = (CheckBox) this.findViewById(R.id.chb_logincheckbox);
		loginregesiter = (Button) this.findViewById(R.id.imagebutton_loginregister);
		loginedit_nameclear = (Button) this.findViewById(R.id.button_loginname_clear);
		loginedit_passclear = (Button) this.findViewById(R.id.button_loginpass_clear);
		// 登陆布局控件监听器
		loginbutton.setOnClickListener(this);
		// Listeners are registered before the auto-login path below, so its setChecked(true) also
		// sets iscbx_checked to 1 if the box was unchecked.
		logincheck.setOnCheckedChangeListener(this);
		loginregesiter.setOnClickListener(this);
		loginedit_nameclear.setOnClickListener(this);
		loginedit_passclear.setOnClickListener(this);

		loginname = (EditText) this.findViewById(R.id.edittext_loginname);
		loginpasswd = (EditText) this.findViewById(R.id.edittext_loginpaswd);
		boolean isadduser = false;
		UserItem user = null;
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null && bundle.containsKey("isadduser")) {
			isadduser = bundle.getBoolean("isadduser");
		}
		if (bundle != null && bundle.containsKey("user")) {
			user = (UserItem) bundle.get("user");
		}
		// When opened to add a user, only the login name of the passed user is prefilled; the
		// password field is left as it is.
		if (isadduser && user != null) {
			loginname.setText(user.getLoginname());
		}

		// 判断用户是否登录并且是否需要添加用户
		if (UserHelp.getUser("user.db", this, MODE_PRIVATE) != null && !isadduser) {

			UserItem user1 = UserHelp.getUser("user.db", this, MODE_PRIVATE);
			((ApplicationConstant) getApplication()).setUser(user1);

			logincheck.setChecked(true);
			loginname.setText(user1.getLoginname());
			loginpasswd.setText(user1.getPassword());
			Intent intent = new Intent();
			intent.setClass(this, HomeActivity.class);
			this.startActivity(intent);
			finish();
		}

	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.button_loginname_clear:
			loginname.setText("");
			break;
		case R.id.button_loginpass_clear:
			loginpasswd.setText("");
			break;
		case R.id.imagebutton_loginregister:
			intent = new Intent();
			intent.setClass(this, RegisterActivity.class);
			this.startActivity(intent);
			break;
		case R.id.button_loginbutton:
			Log.d("login", "login start");

			// Values are trimmed, so input made only of spaces counts as empty and stops the login
			// with a toast.
			name = loginname.getText().toString().trim();
			passwd = loginpasswd.getText().toString().trim();
			if (name == null || name.equals("")) {
				Toast.makeText(this, R.string.username, Toast.LENGTH_LONG).show();
				return;
			}
			if (passwd == null || passwd.equals("")) {
				Toast.makeText(this, R.string.userpaswd, Toast.LENGTH_LONG).show();
				return;
			}
			Log.d("sns_chinaface_android", "login information");
			Log.d("sns_chinaface_android", "username:" + name);
			try {
				//用户登录
				//构建请求体
				rc=new RequestConstructor("POST","myapp/do.php?ac=login");
				rc.setRequestParameter("username",name);
				rc.setRequestParameter("password",passwd);
				// On this path myuid and myauth are sent empty, because the request is built from
				// the typed credentials only.
				rc.setRequestParameter("myuid", "");
				rc.setRequestParameter("myauth", "");
				rc.setRequestParameter("version", "CF_SNS_C201104180");
				
				if(loadingWindow==null){
					loadingWindow=new ProgressLoadingPopupWindow(LoginActivity.this);
				}
				// The popup is anchored to the name field and stays up until the reply handler
				// dismisses it.
				loadingWindow.showAtLocation(loginname);
				// 处理loGIN消息
				UserHandler uh = new UserHandler(new Handler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// A non-empty "message" from the reply is shown as a toast before the user
						// object is checked.
						if(msg.getData()!=null&&msg.getData().containsKey("message")&&
								!msg.getData().getString("message").equals("")){
							Toast.makeText(LoginActivity.this, msg.getData().getString("message"), Toast.LENGTH_LONG).show();
						}
						// 判断服务器的返回信息
						if (msg.obj != null) {
							UserItem user = (UserItem) msg.obj;
							int status = user.getStatus();
							Log.d("sns_chinaface_android", "status:"
									+ user.getStatus());
							// Status 0 is treated as a failed login; the popup is dismissed here
							// because the return skips the dismiss at the end.
							if (status == 0) {
								Toast.makeText(LoginActivity.this, R.string.loginfailed,
										Toast.LENGTH_LONG).show();
								loadingWindow.dismiss();
								return;
							} 
							Toast.makeText(LoginActivity.this, R.string.loginsuccess,
									Toast.LENGTH_LONG).show();
							user.setIschecked(iscbx_checked);
							user.setUsername(name);
							user.setPassword(passwd);
							user.setIsuseing(1);
						//把登录用户信息保存到数据库
							UserItem user1 = UserHelp
							.getUser("user.db", LoginActivity.this, MODE_PRIVATE, user.getUid());
							UserHelp.rgupduser(null, "user.db", LoginActivity.this, MODE_PRIVATE);
							if (user1 == null) {
							UserHelp.adduser(user, "user.db", LoginActivity.this, MODE_PRIVATE);
							} else {
							UserHelp.upduser(user, "user.db", LoginActivity.this, MODE_PRIVATE);
							}

							// updUserAuth is called, with the login name set on the user, only
							// when the box is ticked.
							if (iscbx_checked == 1) {
							user.setLoginname(name);
							user.setIschecked(iscbx_checked);
							UserHelp.updUserAuth("user.db", LoginActivity.this, MODE_PRIVATE, user);
							}// 保存用户信息

						((ApplicationConstant) getApplication()).setUser(user);// 保存用户信息
						// 登陆成功之后把页面转向主页面
						Intent intent = new Intent();
						intent.setClass(LoginActivity.this, HomeActivity.class);
						LoginActivity.this.startActivity(intent);
						}
						// Reached after a successful reply and for a message with no user object,
						// so the popup is closed on every path.
						loadingWindow.dismiss();
					}
					
				});
				// The catch below sees only errors thrown while building the request or starting
				// the thread; errors inside the worker thread are not caught by it.
				CommonParser cp=new CommonParser(rc, uh);
				new Thread(cp).start();
			} catch (Exception e) {
				Log.d("sns_chinaface_android", Log.getStackTraceString(e));
			}
		}

	}

	/**
	 * Maps the checkbox state to 1 or 0.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean ischecked) {
		// 获取checkbox的选择状态
		if (ischecked)
			iscbx_checked = 1;
		else
			iscbx_checked = 0;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Both orientation branches are empty, so only the superclass handling takes effect.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 横向
		} else if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Closes the popup when the screen is left, for example after a successful login starts
		// HomeActivity without finishing this one.
		if(loadingWindow!=null){
			loadingWindow.dismiss();
		}
	}
}

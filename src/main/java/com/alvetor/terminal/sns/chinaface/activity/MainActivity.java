/*
 * Simpler login screen on the same layout, with no clear buttons, loading popup or auto-login. A
 * login click checks the trimmed fields and sends a POST login request through a CommonParser on a
 * new thread. A UserHandler wrapping a UI-thread Handler receives the reply. On a nonzero status
 * the user is added to user.db if its uid is not stored yet, put on the application object and
 * passed as the "user" extra to FriendListActivity. The register button opens RegisterActivity and
 * finishes this screen.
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

public class MainActivity extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private EditText loginname;
	private EditText loginpasswd;
	private Button loginbutton;
	private Button loginregesiter;
	private CheckBox logincheck;
	/**
	 * Set on each login click and read by the reply handler, so a later click replaces what gets
	 * stored.
	 */
	private String name;
	private String passwd;
	/**
	 * 1 when the box is ticked, 0 otherwise; set only by onCheckedChanged and read when the reply
	 * arrives.
	 */
	private int iscbx_checked;
	private RequestConstructor rc;//请求构造器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.login);
		// 获取布局控件
		loginname = (EditText) this.findViewById(R.id.edittext_loginname);
		loginpasswd = (EditText) this.findViewById(R.id.edittext_loginpaswd);
		loginbutton = (Button) this.findViewById(R.id.button_loginbutton);
		loginregesiter = (Button) this.findViewById(R.id.imagebutton_loginregister);
		logincheck = (CheckBox) this.findViewById(R.id.chb_logincheckbox);
		// 登陆布局控件监听器
		loginbutton.setOnClickListener(this);
		loginregesiter.setOnClickListener(this);
		logincheck.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.imagebutton_loginregister:
			intent = new Intent();
			intent.setClass(this, RegisterActivity.class);
			this.startActivity(intent);
			// Finishing here means Back from the register screen does not return to this one.
			this.finish();
			break;
		case R.id.button_loginbutton:

			Log.d("login", "login start");

			// Trimming makes whitespace-only input count as empty.
			name = loginname.getText().toString().trim();
			passwd = loginpasswd.getText().toString().trim();
			if (name == null || name.equals("")) {
				Toast.makeText(this, R.string.username, Toast.LENGTH_LONG)
						.show();
				return;
			}
			if (passwd == null || passwd.equals("")) {
				Toast.makeText(this, R.string.userpaswd, Toast.LENGTH_LONG)
						.show();
				return;
			}
			Log.d("sns_chinaface_android", "login information");
			Log.d("sns_chinaface_android", "username:" + name);
			try {
				UserItem user=null;
				//用户登录
				//构建请求体
				rc=new RequestConstructor("POST","myapp/do.php?ac=login");
				if (user != null) {
					rc.setRequestParameter("username",user.getUsername());
					rc.setRequestParameter("password",user.getPassword());
					rc.setRequestParameter("myuid", ""+user.getUid());
					rc.setRequestParameter("myauth", user.getMyAuth());
				} else {
					rc.setRequestParameter("username",name);
					rc.setRequestParameter("password",passwd);
					rc.setRequestParameter("myuid", "");
					rc.setRequestParameter("myauth", "");
				}
				
				// 处理登录消息：请求在新线程中进行，结果由UserHandler送回主线程
				UserHandler uh = new UserHandler(new Handler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// Unlike the login screen above, any "message" entry is shown, even an
						// empty one.
						if(msg.getData()!=null&&msg.getData().containsKey("message")){
							Toast.makeText(MainActivity.this, msg.getData().getString("message"), Toast.LENGTH_LONG).show();
						}
						if (msg.obj != null) {

							UserItem useritem = (UserItem) msg.obj;
							int status = useritem.getStatus();
							Log.d("sns_chinaface_android", "return login information");
							Log.d("sns_chinaface_android", "status:"
									+ useritem.getStatus());

							// Status 0 ends with a failure toast and no navigation.
							if (status == 0) {
								Toast.makeText(MainActivity.this, R.string.loginfailed,
										Toast.LENGTH_LONG).show();
								return;
							} else {
								Toast.makeText(MainActivity.this,
										R.string.loginsuccess, Toast.LENGTH_LONG)
										.show();
								useritem.setIschecked(iscbx_checked);
								useritem.setUsername(name);
								useritem.setPassword(passwd);
								if (user == null) {
									// 已保存的用户不再添加
									if (UserHelp.getUser("user.db", MainActivity.this, MODE_PRIVATE, useritem.getUid()) == null) {
										UserHelp.adduser(useritem, "user.db",
												MainActivity.this, MODE_PRIVATE);
									}
									UserHelp.rgupduser(null, "user.db",
											MainActivity.this, MODE_PRIVATE);
								}
								// Ticking the box only sets fields on the in-memory item; nothing
								// extra is written to user.db here.
								if (iscbx_checked == 1) {
									useritem.setLoginname(name);
									useritem.setIschecked(iscbx_checked);
								}
								((ApplicationConstant) getApplication())
										.setUser(useritem);// 保存用户信息

								// The same item stored on the application object is also put into
								// the intent as a Serializable extra under "user" for
								// FriendListActivity.
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								bundle.putSerializable("user", useritem);
								intent.putExtras(bundle);
								intent.setClass(MainActivity.this, FriendListActivity.class);
								MainActivity.this.startActivity(intent);
							}

						}
					}
				});
				// Errors raised inside the worker thread are not caught by the surrounding try.
				new Thread(new CommonParser(rc, uh)).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Logs the box state and stores it as 1 or 0.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean ischecked) {
		// 获取checkbox的选择状态
		Log.d("check", "" + logincheck.isChecked());
		if (ischecked)
			iscbx_checked = 1;
		else
			iscbx_checked = 0;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Both branches are empty, so orientation changes get only the default handling.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 横向

		} else if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {

		}
	}

}

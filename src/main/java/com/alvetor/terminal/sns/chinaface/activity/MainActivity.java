package com.alvetor.terminal.sns.chinaface.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.alvetor.terminal.sns.chinaface.R;
import com.alvetor.terminal.sns.chinaface.entity.ApplicationConstant;
import com.alvetor.terminal.sns.chinaface.entity.Item;
import com.alvetor.terminal.sns.chinaface.entity.blog.UserItem;
import com.alvetor.terminal.sns.chinaface.network.HttpRequestHandler;
import com.alvetor.terminal.sns.chinaface.network.RequestConstructor;
import com.alvetor.terminal.sns.chinaface.util.UserHelp;
import com.alvetor.terminal.sns.chinaface.util.saxparser.UserParser;

import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {

	private EditText loginname;
	private EditText loginpasswd;
	private Button loginbutton;
	private ImageButton loginregesiter;
	private CheckBox logincheck;
	private HttpRequestHandler requestHandler;
	private UserParser userparser;
	private List<Item> listitems;
	private String name;
	private String passwd;
	private int iscbx_checked;
	private RequestConstructor rc;//请求构造器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.person);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.imagebutton_loginregister:
			intent = new Intent();
			intent.setClass(this, RegisterActivity.class);
			this.startActivity(intent);
			this.finish();
			break;
		case R.id.button_loginbutton:

			Log.d("login", "login start");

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
				
				requestHandler = new HttpRequestHandler();
				userparser = new UserParser();
				listitems = requestHandler.sendRequest(rc,userparser);
				if (listitems != null && listitems.size() != 0) {

					UserItem useritem = new UserItem();

					useritem = (UserItem) listitems.get(0);
					int status = useritem.getStatus();
					Log.d("sns_chinaface_android", "return login information");
					Log.d("sns_chinaface_android", "status:"
							+ useritem.getStatus());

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
							UserHelp.adduser(useritem, "user.db",
									MainActivity.this, 0);
							UserHelp.rgupduser(null, "user.db",
									MainActivity.this, 0);
						}
						if (iscbx_checked == 1) {
							useritem.setLoginname(name);
							useritem.setIschecked(iscbx_checked);
						}
						((ApplicationConstant) getApplication())
								.setUser(useritem);// 保存用户信息

						intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putSerializable("user", useritem);
						intent.putExtras(bundle);
						intent.setClass(this, FriendListActivity.class);
						this.startActivity(intent);
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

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
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 横向

		} else if (this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {

		}
	}

}

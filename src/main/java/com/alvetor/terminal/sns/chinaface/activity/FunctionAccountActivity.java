/*
 * Shows the accounts kept in the local user store and lets the user add an account, log out, close
 * the screen, or switch to another account by tapping its row. onCreate reads the stored accounts
 * first, wires every listener, and only then hands the list to listuser, which builds the adapter.
 * The isclickable flag is shared by the list and the two toggle buttons. While it is true, taps on
 * rows are ignored and the adapter is told to draw that mode.
 */
package com.alvetor.terminal.sns.chinaface.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alvetor.terminal.sns.chinaface.R;
import com.alvetor.terminal.sns.chinaface.adapter.FunctionAccountAdapter;
import com.alvetor.terminal.sns.chinaface.entity.ApplicationConstant;
import com.alvetor.terminal.sns.chinaface.entity.blog.UserItem;
import com.alvetor.terminal.sns.chinaface.util.UserHelp;

import java.util.List;

public class FunctionAccountActivity extends Activity{
	private TextView adduser,logout;
	private ListView listaccount;
	private Button account_quit,account_control,account_del;
	private FunctionAccountAdapter adapter;
	/**
	 * False means a row tap may switch accounts. It becomes true only between a click on the
	 * control button and a click on the delete button.
	 */
	private boolean isclickable=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.function_account);
		List<UserItem> list=UserHelp.queryuser("user.db", FunctionAccountActivity.this,  Context.MODE_PRIVATE);
		adduser=(TextView) findViewById(R.id.label_account_adduser);
		logout=(TextView) findViewById(R.id.label_account_logout);
		account_quit=(Button) findViewById(R.id.imagebutton_function_topback);
		account_control=(Button) findViewById(R.id.button_account_control);
		account_del=(Button) findViewById(R.id.button_account_del);
		listaccount=(ListView) findViewById(R.id.lst_function_account_show);
		adduser.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("isadduser", true);
				Intent intent = new Intent();
				intent.putExtras(bundle);
				intent.setClass(FunctionAccountActivity.this, LoginActivity.class);
				startActivity(intent);
			}
		});
		logout.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				UserHelp.logout("user.db", FunctionAccountActivity.this,  Context.MODE_PRIVATE);
				((ApplicationConstant)getApplication()).setUser(new UserItem());
				Intent intent = new Intent();
				intent.setClass(FunctionAccountActivity.this, LoginActivity.class);
				startActivity(intent);
			}
		});

		account_quit.setOnClickListener(new OnClickListener(){
            
			@Override
			public void onClick(View arg0) {
				FunctionAccountActivity.this.finish();
			}
			
		});
		listaccount.setOnItemClickListener(new OnItemClickListener(){

			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
				// The adapter is never null here, because listuser runs at the end of onCreate,
				// before any tap can arrive.
				UserItem user=(UserItem) adapter.getItem(position);
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				// A tap does something only when the row is not already the account in use
				// (isuseing 1) and the screen is not in the toggled mode.
				if(user.getIsuseing()!=1&&isclickable==false)
				{
					UserHelp.rgupduser(user, "user.db", FunctionAccountActivity.this,  Context.MODE_APPEND);
					UserHelp.upduser(user, "user.db", FunctionAccountActivity.this, Context.MODE_APPEND);
					user.setIsuseing(1);
					// The list is read again from the store after both updates, so each row shows
					// the new in-use state.
					adapter.setDatas(UserHelp.queryuser("user.db", FunctionAccountActivity.this,  Context.MODE_APPEND));
					adapter.notifyDataSetChanged();
					((ApplicationConstant)getApplication()).setUser(user);
					// A user with ischecked 1 goes straight to HomeActivity. Any other value sends
					// the user object to LoginActivity with isadduser set.
					if(user.getIschecked()==1)
					{
						intent.setClass(FunctionAccountActivity.this, HomeActivity.class);	
					}
					else
					{
						bundle.putSerializable("user", user);
						bundle.putBoolean("isadduser", true);
						intent.putExtras(bundle);	
						intent.setClass(FunctionAccountActivity.this, LoginActivity.class);
					}
					((ApplicationConstant)getApplicationContext()).clearCache();
					startActivity(intent);					
				}
			}
			
		});
		account_control.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// The button swap plus the flag put the list into the mode where taps are ignored.
				account_control.setVisibility(View.INVISIBLE);
				account_del.setVisibility(View.VISIBLE);
				isclickable=true;
				adapter.setIsclickable(isclickable);
				adapter.notifyDataSetChanged();
			}
			
		});
		account_del.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// This reverses the control button's changes, so row taps can switch accounts
				// again.
				isclickable=false;
				account_del.setVisibility(View.INVISIBLE);
				account_control.setVisibility(View.VISIBLE);
				adapter.setIsclickable(isclickable);
				adapter.notifyDataSetChanged();
			}
			
		});
	    listuser(list);
	}

	private void listuser(List<UserItem> datas) {
		// The adapter is made only once. If it already exists, datas is ignored and the old
		// adapter is simply attached again.
		if (adapter == null) {
			adapter = new FunctionAccountAdapter(FunctionAccountActivity.this, datas,isclickable);
		}
		listaccount.setAdapter(adapter);
	}
}

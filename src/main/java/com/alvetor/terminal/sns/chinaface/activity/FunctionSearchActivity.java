/*
 * Lets the logged-in user search for people by name under one of three filters and opens a person
 * page for a tapped result. The three tab cases in onClick only restyle the tabs and store a
 * filter string in view_f. The search button copies the trimmed input into msg and calls query,
 * which shows a loading popup, builds a POST request from the login user, view_f and msg, and runs
 * a CommonParser on a new thread with a FriendHandler built around a Handler. That Handler shows
 * any server message, logs out on arg1 of -1, swaps the list adapter for the returned friends and
 * hides the popup. The adapter field is shared with the item click listener, which reads the
 * tapped entry's fuid from it.
 */
package com.alvetor.terminal.sns.chinaface.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.alvetor.terminal.sns.chinaface.R;
import com.alvetor.terminal.sns.chinaface.adapter.FriendListAdapter;
import com.alvetor.terminal.sns.chinaface.entity.ApplicationConstant;
import com.alvetor.terminal.sns.chinaface.entity.blog.FriendItem;
import com.alvetor.terminal.sns.chinaface.entity.blog.UserItem;
import com.alvetor.terminal.sns.chinaface.network.RequestConstructor;
import com.alvetor.terminal.sns.chinaface.util.UserHelp;
import com.alvetor.terminal.sns.chinaface.util.handler.FriendHandler;
import com.alvetor.terminal.sns.chinaface.util.saxparser.CommonParser;
import com.alvetor.terminal.sns.chinaface.view.ProgressLoadingPopupWindow;

import java.util.List;

public class FunctionSearchActivity extends Activity implements View.OnClickListener{
	
	private EditText username;
	private Button searchsearch,searchffriend,searchonline,searchall,imgbutton,searchclear;
	/**
	 * Sent as the "view_f" request parameter; it starts as "searchall", which matches the all tab
	 * that onCreate highlights.
	 */
	private String view_f="searchall";
	private ListView listview;
	/**
	 * Trimmed search text that query sends as "username"; the Handler's own parameter named msg
	 * hides this field inside handleMessage.
	 */
	private String msg;
	/**
	 * Replaced by a new FriendListAdapter on every non-empty result; the item click listener casts
	 * it back to FriendListAdapter to read the tapped entry.
	 */
	private BaseAdapter adapter;
	/**
	 * Created on the first query and reused; it is dismissed by the result Handler and again in
	 * onPause.
	 */
	private ProgressLoadingPopupWindow loadingwindow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.function_search);
		
		username=(EditText) this.findViewById(R.id.edittext_ffriend_search);
		searchsearch=(Button) this.findViewById(R.id.button_search_ffriend);
		searchffriend=(Button) this.findViewById(R.id.button_search_ffriend_show);
		searchonline=(Button) this.findViewById(R.id.button_search_ffriend_onlineshow);
		searchall=(Button) this.findViewById(R.id.button_all_show);
		imgbutton=(Button) this.findViewById(R.id.imagebutton_function_topback);
		searchclear=(Button) this.findViewById(R.id.button_function_search_clear);
		listview=(ListView) this.findViewById(R.id.lst_function_search);
		
		// Whitens the all tab's text at start so the highlight agrees with the default view_f.
		searchall.setTextColor(getResources().getColor(R.color.color_whitestring));
		searchsearch.setTextColor(getResources().getColor(R.color.color_whitestring));
		
		searchsearch.setOnClickListener(this);
		searchffriend.setOnClickListener(this);
		searchonline.setOnClickListener(this);
		searchall.setOnClickListener(this);
		imgbutton.setOnClickListener(this);
		searchclear.setOnClickListener(this);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		     public void onItemClick(AdapterView<?> parent, View view, int position,long id) {  
		    	 Intent intent=new Intent();
		    	 Bundle bundle=new Bundle();
		    	 
		    	 UserItem user=((ApplicationConstant)FunctionSearchActivity.this.getApplication()).getLoginUser();
		    	 
		    	 // If the tapped entry's fuid equals the login user's uid, PersonActivity opens
		    	 // with no extras; otherwise the fuid goes in under "uid".
		    	 if(user.getUid()==((FriendItem.Friend)((FriendListAdapter)adapter).getDatas().get(position)).getFuid()){
		    		 intent.setClass(FunctionSearchActivity.this, PersonActivity.class);
		    		 startActivity(intent);
		    	 }else {
			    	 bundle.putLong("uid", ((FriendItem.Friend)((FriendListAdapter)adapter).getDatas().get(position)).getFuid());
		    		 intent.putExtras(bundle);
		    		 intent.setClass(FunctionSearchActivity.this, PersonActivity.class);
		    		 startActivity(intent);
				 }
		     }
		});
	}
	
	@Override
	public void onClick(View v) {		
		switch(v.getId()){
		// Tab cases only restyle the three tabs and set view_f; no search runs, so a new filter
		// applies at the next press of the search button.
		case R.id.button_search_ffriend_onlineshow:
			searchonline.setBackgroundDrawable(getResources().getDrawable(R.drawable.person_tab_select));
			searchffriend.setBackgroundDrawable(getResources().getDrawable(R.drawable.person_tab_unselect));
			searchall.setBackgroundDrawable(getResources().getDrawable(R.drawable.person_tab_unselect));
			searchonline.setTextColor(getResources().getColor(R.color.color_whitestring));
			searchffriend.setTextColor(getResources().getColor(R.color.color_stringblack));
			searchall.setTextColor(getResources().getColor(R.color.color_stringblack));
			view_f="nfonline";
			break;
			
		case R.id.button_all_show:
			searchall.setBackgroundDrawable(getResources().getDrawable(R.drawable.person_tab_select));
			searchffriend.setBackgroundDrawable(getResources().getDrawable(R.drawable.person_tab_unselect));
			searchonline.setBackgroundDrawable(getResources().getDrawable(R.drawable.person_tab_unselect));
			searchall.setTextColor(getResources().getColor(R.color.color_whitestring));
			searchffriend.setTextColor(getResources().getColor(R.color.color_stringblack));
			searchonline.setTextColor(getResources().getColor(R.color.color_stringblack));
			view_f="searchall";
			break;
			
		case R.id.button_search_ffriend_show:
			searchffriend.setBackgroundDrawable(getResources().getDrawable(R.drawable.person_tab_select));
			searchall.setBackgroundDrawable(getResources().getDrawable(R.drawable.person_tab_unselect));
			searchonline.setBackgroundDrawable(getResources().getDrawable(R.drawable.person_tab_unselect));
			searchffriend.setTextColor(getResources().getColor(R.color.color_whitestring));
			searchall.setTextColor(getResources().getColor(R.color.color_stringblack));
			searchonline.setTextColor(getResources().getColor(R.color.color_stringblack));
			view_f="ffriend";
			break;
			
		case R.id.button_search_ffriend:
			// Input that is empty after trimming clears the list instead of sending a request.
			msg=username.getText().toString().trim();
			if(msg==null){
				msg="";
			}
			try {
				if(!msg.equals("")){
					query();
				}else {
					listview.setAdapter(null);
				}					
			} catch (Exception e) {
				Log.d("sns_chinaface_android", Log.getStackTraceString(e));
			}
			break;
			
		case R.id.button_function_search_clear:
			username.setText("");
			break;
			
		case R.id.imagebutton_function_topback:
			finish();
			break;
			
		default:
			break;
		}	
	}
	
	/**
	 * Every call makes a new Handler and starts a new request thread, so pressing search twice
	 * sends two requests.
	 */
	private synchronized void query() throws Exception{
		
		if(loadingwindow==null){
			loadingwindow=new ProgressLoadingPopupWindow(this);
		}
		loadingwindow.showAtLocation(listview);

		// The Handler binds to the looper of the thread calling query, which is the UI thread
		// because query runs from onClick, so handleMessage may touch views.
		FriendHandler fh=new FriendHandler(new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A "message" from the server is shown as a toast.
				if(msg.getData()!=null&&msg.getData().containsKey("message")){
						Toast.makeText(FunctionSearchActivity.this, msg.getData().getString("message"), Toast.LENGTH_LONG).show();
				}
				// arg1 of -1 clears the stored login in "user.db" and opens LoginActivity; this
				// activity stays on the back stack.
				if(msg.arg1==-1){
					UserHelp.logout("user.db", FunctionSearchActivity.this, MODE_PRIVATE);
					Intent intent=new Intent();
					intent.setClass(FunctionSearchActivity.this, LoginActivity.class);
					startActivity(intent);		
				}	
				// A null obj leaves the current list as it was; an empty list clears it.
				if(msg.obj!=null){
					List<FriendItem.Friend> list=(List<FriendItem.Friend>)msg.obj;
					if(list.size()>0){
						adapter=new FriendListAdapter(FunctionSearchActivity.this, list,"function_search");
						if (adapter!=null) {
							listview.setAdapter(adapter);	
						}
					}else {
						listview.setAdapter(null);
					}
				}
				// Runs after every message, whichever branches ran before it.
				loadingwindow.dismiss();			
			}
		});
		
		UserItem user=((ApplicationConstant)this.getApplication()).getLoginUser();
		// Each parameter below goes into the POST body; uid and myuid both carry the login user's
		// id.
		RequestConstructor rc = new RequestConstructor("POST", "myapp/space.php?do=friend");
		
		rc.setRequestParameter("uid", user.getUid()+"");
		rc.setRequestParameter("view_f", this.view_f);
		rc.setRequestParameter("username", msg);
		rc.setRequestParameter("myuid", user.getUid()+"");
		rc.setRequestParameter("myauth", user.getMyAuth());
		rc.setRequestParameter("version", "CF_SNS_C201104180");
		
		CommonParser cp = new CommonParser(rc, fh);
		// The parse runs off the UI thread, and results come back only through the Handler above.
		new Thread(cp).start();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Hides the loading popup when the screen is left, so it is not left open.
		if(loadingwindow!=null){
			loadingwindow.dismiss();
		}
	}
}

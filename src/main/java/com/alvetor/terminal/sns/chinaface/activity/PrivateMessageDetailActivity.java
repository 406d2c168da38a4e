/*
 * Shows the items of one private-message conversation in a list. onCreate reads pmid and touid
 * from the intent and reuses the call-record layout with its write button hidden.
 * asyncLoadPrivateMessage then posts a view request that a CommonParser runs on a new thread. Each
 * reply message reaches a UI-thread Handler, which adds one PrivateMessageItem to a lazily created
 * adapter, signs the user out when arg1 is -1, and hides the loading popup.
 */
package com.alvetor.terminal.sns.chinaface.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvetor.terminal.sns.chinaface.R;
import com.alvetor.terminal.sns.chinaface.adapter.PrivateMessageListAdapter;
import com.alvetor.terminal.sns.chinaface.entity.ApplicationConstant;
import com.alvetor.terminal.sns.chinaface.entity.blog.PrivateMessageItem;
import com.alvetor.terminal.sns.chinaface.entity.blog.UserItem;
import com.alvetor.terminal.sns.chinaface.network.RequestConstructor;
import com.alvetor.terminal.sns.chinaface.util.UserHelp;
import com.alvetor.terminal.sns.chinaface.util.handler.PMDetailHandler;
import com.alvetor.terminal.sns.chinaface.util.saxparser.CommonParser;
import com.alvetor.terminal.sns.chinaface.view.ProgressLoadingPopupWindow;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class PrivateMessageDetailActivity extends Activity{
	private ListView listview_pmitems;
	private BaseAdapter adapter_pmdetail;
	private Button comeback;
	private Button write;
	private TextView label_title;
	private ProgressLoadingPopupWindow loadingWindow;
	
	private long pmid;
	private long touid;
	private UserItem currentLoginUser;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);			
		// Reuses the call-record list layout; only the list, title and back button are used here.
		this.setContentView(R.layout.recordcalllist);
		
		this.currentLoginUser=((ApplicationConstant)this.getApplicationContext()).getLoginUser();
		this.listview_pmitems=(ListView)this.findViewById(R.id.lst_record_calllist);
		this.label_title=(TextView)this.findViewById(R.id.label_title);
		this.comeback=(Button)this.findViewById(R.id.button_record_calllist_topback);
		this.write=(Button)this.findViewById(R.id.button_write);
		this.write.setVisibility(View.GONE);
		this.label_title.setText(this.getResources().getString(R.string.title_privatemessage));
			
		Bundle bundle=this.getIntent().getExtras();
		// A missing extra leaves its id at 0, and 0 is sent in the request as it is.
		if(bundle!=null&&bundle.containsKey("pmid")){
			this.pmid=bundle.getLong("pmid");
		}
		if(bundle!=null&&bundle.containsKey("touid")){
			this.touid=bundle.getLong("touid");
		}
		
		// Replaces the title text that was set just above.
		this.initInterface();
		
		try {
			this.asyncLoadPrivateMessage();
		} catch (Exception e) {
			Log.d("sns_chinaface_android", Log.getStackTraceString(e));
		}
				
		this.comeback.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Log.d("sns_chinaface_android", "PrivateMessage is back");
				finish();
			}
		});	
		
	}
	
	private void asyncLoadPrivateMessage() throws ParserConfigurationException, SAXException{
		// The popup is created once and reused.
		if (this.loadingWindow == null) {
			this.loadingWindow= new ProgressLoadingPopupWindow(this);			
		}
		this.loadingWindow.showAtLocation(this.listview_pmitems);
		
		RequestConstructor rc = new RequestConstructor("POST", "myapp/space.php?do=pm&subop=view");
		rc.setRequestParameter("pmid", ""+this.pmid);
		rc.setRequestParameter("touid", ""+this.touid);	
		rc.setRequestParameter("daterange","5");
		rc.setRequestParameter("myuid", ""+this.currentLoginUser.getUid());
		rc.setRequestParameter("myauth", this.currentLoginUser.getMyAuth());
		rc.setRequestParameter("version", "CF_SNS_C201104180");		
		
		// Runs on the UI thread for each parsed message; a message may carry one item in obj.
		PMDetailHandler pmDetailHandler=new PMDetailHandler(new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);				
				if(msg.getData()!=null&&msg.getData().containsKey("message")&&!msg.getData().getString("message").equals("")){
					Toast.makeText(PrivateMessageDetailActivity.this, msg.getData().getString("message"), Toast.LENGTH_LONG).show();					
				}
				// arg1 -1 signs the user out and opens the login screen; the message is still
				// checked below for an item.
				if(msg.arg1==-1){
					UserHelp.logout("user.db", PrivateMessageDetailActivity.this, MODE_PRIVATE);
					Intent intent=new Intent();
					intent.setClass(PrivateMessageDetailActivity.this, LoginActivity.class);
					startActivity(intent);
				}
				
				if(msg.arg1==1&&msg.obj!=null){
					PrivateMessageItem pmitem=(PrivateMessageItem)msg.obj;
					// The adapter is created on the first item, so the list stays without an
					// adapter if no item arrives.
					if(adapter_pmdetail==null){
						adapter_pmdetail=new PrivateMessageListAdapter(PrivateMessageDetailActivity.this);
						listview_pmitems.setAdapter(adapter_pmdetail);
					}					
					((PrivateMessageListAdapter)adapter_pmdetail).addItem(pmitem);
					adapter_pmdetail.notifyDataSetChanged();
				}
				// Dismissed after every message, so the first one hides the popup.
				loadingWindow.dismiss();
			}			
		});
		
		CommonParser parser=new CommonParser(rc, pmDetailHandler);
		
		// The request and parsing run on a new thread, never the UI thread.
		new Thread(parser).start();
		
	}
	
	private void initInterface(){
		this.label_title.setText(R.string.label_letter);
	}
	
	// Closed with the screen, so a popup still loading when back is pressed does not outlive the
	// activity's window.
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (this.loadingWindow != null)
			this.loadingWindow.dismiss();
	}
}

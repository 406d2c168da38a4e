/*
 * Shows a paged list of record replies for one doid and loads more pages when the user pulls past
 * either end of the list. onCreate reads uid and doid, wires a vertical-drag touch listener, then
 * calls listrecordcall for the first page. listrecordcall posts the request with the cursor fields
 * startid and record_startdateline and the direction in moveaction, and marks record_loading until
 * the UI-thread Handler answers. The touch listener sets those fields from the last or first
 * adapter item before calling listrecordcall again, so a pull to the end asks for older items and
 * a pull to the head asks for newer ones.
 */
package com.alvetor.terminal.sns.chinaface.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.alvetor.terminal.sns.chinaface.R;
import com.alvetor.terminal.sns.chinaface.adapter.RecordAdapter;
import com.alvetor.terminal.sns.chinaface.entity.ApplicationConstant;
import com.alvetor.terminal.sns.chinaface.entity.Item;
import com.alvetor.terminal.sns.chinaface.entity.blog.UserItem;
import com.alvetor.terminal.sns.chinaface.network.RequestConstructor;
import com.alvetor.terminal.sns.chinaface.util.UserHelp;
import com.alvetor.terminal.sns.chinaface.util.handler.RecordHandler;
import com.alvetor.terminal.sns.chinaface.util.saxparser.CommonParser;
import com.alvetor.terminal.sns.chinaface.view.ProgressLoadingPopupWindow;

import java.util.List;

public class RecordCallListActivity extends Activity{
	private Button img_topback;
	private Button buttonwrite;
	private ListView list_recordcall;
	private BaseAdapter adapter_listrecords;
	private ProgressLoadingPopupWindow loadingWindow;	
	private long uid;
	private long doid;	
	/**
	 * Id of the edge item used as the paging cursor; 0 is sent as an empty string.
	 */
	private long startid;
	/**
	 * Drag direction, MOVE_BEFORE, MOVE_AFTER or empty. It is sent as ordertype and decides where
	 * a page is merged.
	 */
	private String moveaction;
	private String MOVE_BEFORE="before";
	private String MOVE_AFTER="after";
	/**
	 * Dateline of the edge item, sent with startid; 0 on the first request.
	 */
	private long record_startdateline;
	// 列表请求是否未返回
	private boolean record_loading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.recordcalllist);
		this.list_recordcall=(ListView)this.findViewById(R.id.lst_record_calllist);
		this.img_topback=(Button)this.findViewById(R.id.button_record_calllist_topback);
		this.buttonwrite=(Button)this.findViewById(R.id.button_write);
		moveaction=MOVE_BEFORE;
		this.buttonwrite.setVisibility(View.GONE);

		
		Bundle bundle=this.getIntent().getExtras();
		if(bundle!=null&&bundle.containsKey("uid")){
			this.uid=bundle.getLong("uid");
		}
		if(bundle!=null&&bundle.containsKey("doid")){
			this.doid=bundle.getLong("doid");
		}

		this.img_topback.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				finish();
			}
		});
		
		list_recordcall.setOnTouchListener(new View.OnTouchListener() {
			// Keeps the starting y of one gesture, so a MOVE without a preceding DOWN still
			// records a start.
			boolean isTouched=false;
			private float starty;
			private float endy;
			
			public boolean onTouch(View arg0, MotionEvent event) {
				switch(event.getAction()){				
				case MotionEvent.ACTION_DOWN:
					if(!isTouched){
						isTouched=true;
						starty=event.getY();
					}					
					break;
				case MotionEvent.ACTION_MOVE:
					if(!isTouched){
						isTouched=true;
						starty=event.getY();
					}else{
						endy=event.getY();
					}
					// An upward drag (y falling) means MOVE_BEFORE and a downward drag means
					// MOVE_AFTER.
					if((endy-starty)<0){
						moveaction=MOVE_BEFORE;
					}else if((endy-starty)>0){
						moveaction=MOVE_AFTER;
					}else{
						moveaction="";
					}
					break;
				case MotionEvent.ACTION_UP:
					isTouched=false;
					endy=event.getY();
					// While a page is still pending a pull sends nothing, as it would carry the
					// same cursor.
					if((this.endy-this.starty)<0){
						moveaction=MOVE_BEFORE;
						//上拉到结尾						
						if(list_recordcall.getLastVisiblePosition()==list_recordcall.getCount()-1&&adapter_listrecords!=null&&!record_loading){							
							// Only when the last row is visible: its dateline and id become the
							// cursor for the next page, which is appended at the end.
							record_startdateline=((RecordAdapter)adapter_listrecords).getItemDateline(list_recordcall.getCount()-1);
							startid=((RecordAdapter)adapter_listrecords).getItemId(list_recordcall.getCount()-1);
							try {
								listrecordcall();
							} catch (Exception e) {
								Log.d("sns_chinaface_android", Log.getStackTraceString(e));
							}
						}						
					}else if((this.endy-this.starty)>0){
						Log.d("harry","move after");
						moveaction=MOVE_AFTER;
						//下拉到列头
						if(list_recordcall.getFirstVisiblePosition()==0&&adapter_listrecords!=null&&!record_loading){
							// Only when the first row is visible: the first item becomes the
							// cursor, and the page is put at the head.
							record_startdateline=((RecordAdapter)adapter_listrecords).getItemDateline(0);
							startid=((RecordAdapter)adapter_listrecords).getItemId(0);
							try {
								listrecordcall();
							} catch (Exception e) {
								Log.d("sns_chinaface_android", Log.getStackTraceString(e));
							}							
						}
					}else{
						moveaction="";
					}
					
					break;
				}				
				// Returning false lets the ListView still scroll on the same events.
				return false;
			}			
		});
		
		try {
			// First load: startid and dateline are 0 and moveaction is MOVE_BEFORE.
			listrecordcall();
		} catch (Exception e1) {
			Log.d("sns_chinaface_android", Log.getStackTraceString(e1));
		}
	

	}		
	private void listrecordcall() throws Exception{
		if (this.loadingWindow == null) {
			this.loadingWindow= new ProgressLoadingPopupWindow(this);			
		}
		this.loadingWindow.showAtLocation(this.list_recordcall);
		// Cleared in the Handler, which blocks new pulls until this page's message arrives.
		record_loading=true;
		// The direction of this request, which a later touch does not change.
		final String record_moveaction=moveaction;
		
		RecordHandler rh = new RecordHandler(new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);				
				if(msg.getData()!=null){
					if(msg.getData().containsKey("message")){						
						Toast.makeText(RecordCallListActivity.this, msg.getData().getString("message"), Toast.LENGTH_LONG).show();
					}
				}
				
				
				// The first non-empty page creates the adapter; later pages are merged at the end
				// or the head, based on the direction of their request.
				if (msg.arg1 == 1&&msg.obj!=null) {	
					List<Item> list_recorditems=(List<Item>)msg.obj;
					
					if(list_recorditems!=null&&list_recorditems.size()>0){
						if(adapter_listrecords==null){
							adapter_listrecords=new RecordAdapter(RecordCallListActivity.this,list_recorditems,"call");
							list_recordcall.setAdapter(adapter_listrecords);
						}else{							
							if(record_moveaction.equalsIgnoreCase(MOVE_BEFORE)){
								((RecordAdapter)adapter_listrecords).appendDatasToEnd(list_recorditems);
							}else if(record_moveaction.equalsIgnoreCase(MOVE_AFTER)){
								((RecordAdapter)adapter_listrecords).appendDatasToHead(list_recorditems);
							}
							adapter_listrecords.notifyDataSetChanged();
						}
					}
					
				}else{
					// Any message other than a non-null page with arg1 1 shows this, including the
					// sign-out case.
					Toast.makeText(RecordCallListActivity.this, "no record", Toast.LENGTH_LONG).show();
				}
				
				if(msg.arg1==-1){
					UserHelp.logout("user.db", RecordCallListActivity.this, MODE_PRIVATE);
					Intent intent=new Intent();
					intent.setClass(RecordCallListActivity.this, LoginActivity.class);
					startActivity(intent);
				}
				// Reset on every message, so a failed or empty answer also allows the next pull.
				record_loading=false;
				loadingWindow.dismiss();
				
			}
		});
		UserItem user=((ApplicationConstant)this.getApplicationContext()).getLoginUser();
		
		RequestConstructor rc = new RequestConstructor("POST","myapp/space.php?do=doing");
		rc.setRequestParameter("uid", "" + this.uid);		
		rc.setRequestParameter("view", "me");
		// With startid 0 the parameter is ""; with 1234 it is "1234".
		rc.setRequestParameter("startid",(this.startid==0?"":this.startid)+"");
		// Read from the field at send time, the same value captured in record_moveaction.
		rc.setRequestParameter("ordertype",moveaction);
		rc.setRequestParameter("perpage","20");
		rc.setRequestParameter("op","getreback");
		rc.setRequestParameter("doid", ""+this.doid);			
		rc.setRequestParameter("myuid",""+user.getUid());
		rc.setRequestParameter("myauth",user.getMyAuth());
		rc.setRequestParameter("version","CF_SNS_C201104180");
		rc.setRequestParameter("dateline", ""+this.record_startdateline);
		
		CommonParser cp = new CommonParser(rc, rh);
		// The request and parsing run on a new thread; results return through rh's Handler.
		new Thread(cp).start();

	}
	@Override
	protected void onPause() {
		super.onPause();
		// Hides the popup when the screen leaves the foreground; record_loading is cleared only
		// when the Handler runs.
		if(this.loadingWindow!=null){
			this.loadingWindow.dismiss();
		}
	}	
}

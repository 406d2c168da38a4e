/*
 * Shows a paged list of comments on one target and loads more when the user swipes at either end
 * of the list. onCreate reads the target id, owner id and comment type from the intent extras,
 * wires the write and back buttons and a touch listener, then starts the first load. Every load
 * goes through asyncLoadComments, which reads the shared cursor fields comment_startid,
 * comment_startdateline and moveaction, runs the request on a new thread through CommonParser, and
 * merges the reply on the UI thread through a Handler. comment_loading is set before each request
 * and cleared by its reply, and the swipe paths send nothing while it is set.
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
import android.widget.TextView;
import android.widget.Toast;

import com.alvetor.terminal.sns.chinaface.R;
import com.alvetor.terminal.sns.chinaface.adapter.CommentListAdapter;
import com.alvetor.terminal.sns.chinaface.entity.ApplicationConstant;
import com.alvetor.terminal.sns.chinaface.entity.Item;
import com.alvetor.terminal.sns.chinaface.entity.blog.UserItem;
import com.alvetor.terminal.sns.chinaface.network.RequestConstructor;
import com.alvetor.terminal.sns.chinaface.util.UserHelp;
import com.alvetor.terminal.sns.chinaface.util.handler.CommentHandler;
import com.alvetor.terminal.sns.chinaface.util.saxparser.CommonParser;
import com.alvetor.terminal.sns.chinaface.view.ProgressLoadingPopupWindow;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * 评论明细Activity
 */
public class CommentDetailActivity extends Activity{
	
	/**
	 * These values are sent as ordertype and also decide whether reply rows go at the end or at
	 * the head of the list.
	 */
	private static String MOVE_BEFORE = "before"; 
	private static String MOVE_AFTER = "after";
	
	private ListView listview_commentitems;
	private Button button_back;
	private Button button_write;
	private TextView label_title;
	private BaseAdapter adapter_commentitems;	// 评论列表Adapter
	/**
	 * Sent as the id parameter; it stays 0 when the intent has no targetid extra.
	 */
	private long targetid;
	private String commentType;
	/**
	 * Sent as the uid parameter; it stays 0 when the extra is absent.
	 */
	private long targetownerid;
	
	/**
	 * A value of 0 means no cursor and is sent as an empty startid.
	 */
	private long comment_startid; // 上次访问的startid
	private long comment_startdateline; //上次访问的startdateline
	private boolean comment_loading; //列表请求是否未返回
	/**
	 * Shared direction. The touch listener rewrites it on every event, so asyncLoadComments must
	 * read it in the same call that set it.
	 */
	private String moveaction;
	private ProgressLoadingPopupWindow loadingWindow; //进度加载窗口
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recordcalllist);
		// The first load therefore asks for "before" with an empty startid and dateline 0.
		moveaction = MOVE_BEFORE;
		((ApplicationConstant) getApplicationContext()).getLoginUser();
		listview_commentitems = (ListView) this.findViewById(R.id.lst_record_calllist);
		label_title = (TextView) findViewById(R.id.label_title);
		button_back = (Button) findViewById(R.id.button_record_calllist_topback);
		button_write = (Button) findViewById(R.id.button_write);
		label_title.setText(getResources().getString(R.string.title_commentdetail));
		//获取参数
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("targetid")) {
			this.targetid = bundle.getLong("targetid");
		}
		if (bundle != null && bundle.containsKey("targetownerid")) {
			this.targetownerid = bundle.getLong("targetownerid");
		}
		if (bundle != null && bundle.containsKey("commenttype")) {
			this.commentType = bundle.getString("commenttype");
		}
		
		//为写评论按钮添加监听
		button_write.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// The new record screen gets the same target and is started with request code 2,
				// which onActivityResult checks for.
				bundle.putInt("recordtype", ApplicationConstant.OP_BLOGCOMMENT);
				bundle.putLong("targetid", targetid);
				bundle.putLong("targetownerid", targetownerid);
				bundle.putString("commenttype", commentType);
				intent.putExtras(bundle);
				intent.setClass(CommentDetailActivity.this, NewRecordActivity.class);
				startActivityForResult(intent, 2);
			}
			
		});
		
		//为listview添加触摸监听，滑动到底部或顶部时加载评论
		listview_commentitems.setOnTouchListener(new View.OnTouchListener() {
			// These values persist across the events of one gesture because the listener object is
			// created once.
			private boolean isTouched = false;
			private float starty,endy;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch event clears the direction first. Each request keeps its own copy
				// for its reply, so this does not move rows that are still loading.
				moveaction="";
				switch(event.getAction()){
				    // Only the first DOWN of a gesture sets the start point; isTouched blocks
				    // later ones until UP.
				    case MotionEvent.ACTION_DOWN:
				    	if (!isTouched) {
				    		isTouched = true;
				    		starty = event.getY();
				    	}
				        break;
				        
				    case MotionEvent.ACTION_UP:
				    	isTouched = false;
				        endy = event.getY();
				        // The finger moved up more than 100 px, for example from y=500 to y=380.
				        // Older comments are fetched only when the last row is already visible, and
				        // no page is pending that would carry the same cursor.
				        if( starty - endy > 100) {
				        	moveaction = MOVE_BEFORE;
				        	if (listview_commentitems.getLastVisiblePosition() == listview_commentitems.getCount() - 1 && !comment_loading) {
				        		// An empty adapter is made and set here so the cursor can still be
				        		// read before any data has loaded, and later rows show in it.
				        		if (adapter_commentitems == null) {
				        			adapter_commentitems = new CommentListAdapter(CommentDetailActivity.this, new ArrayList<Item>(), commentType);
				        			listview_commentitems.setAdapter(adapter_commentitems);
				        		}
				        		comment_startid = adapter_commentitems.getItemId(listview_commentitems.getCount() - 1);
				        		comment_startdateline = ((CommentListAdapter)adapter_commentitems).getItemDateline(listview_commentitems.getCount() - 1);
											try {
												asyncLoadComments();
											} catch (Exception e) {
												Log.d("sns_chinaface_android", Log.getStackTraceString(e));
											}
				        	}
				        } else if (endy - starty > 100) {
				        	moveaction = MOVE_AFTER;
				        	if (listview_commentitems.getFirstVisiblePosition() == 0 && !comment_loading) {
				        		if (adapter_commentitems == null) {
				        			adapter_commentitems = new CommentListAdapter(CommentDetailActivity.this, new ArrayList<Item>(), commentType);
				        			listview_commentitems.setAdapter(adapter_commentitems);
				        		}
				        		// Row 0 is the head of the list, so its id and dateline are the
				        		// cursor for newer comments.
				        		comment_startid = adapter_commentitems.getItemId(0);
				        		comment_startdateline = ((CommentListAdapter)adapter_commentitems).getItemDateline(0);
				        		try {
											asyncLoadComments();
										} catch (Exception e) {
											Log.d("sns_chinaface_android", Log.getStackTraceString(e));
										}
				        	}
				        } else {
				        	moveaction = "";
				        }
				        break;
				        
				    // If no DOWN was seen, the first MOVE sets the start point. The direction set
				    // here is cleared by the next event, so only the UP branch's value reaches a
				    // request.
				    case MotionEvent.ACTION_MOVE:
				    	if (!isTouched) {
				    		isTouched = true;
				    		starty = event.getY();
				    	} else {
				    		endy = event.getY();
				    	}
				    	if (endy - starty < 0) {
				    		moveaction = MOVE_BEFORE;
				    	} else if (endy - starty > 0) {
				    		moveaction = MOVE_AFTER;
				    	} else 
				    		moveaction = "";
				    	break;
				}
				// Returning false leaves the event unconsumed, so the ListView still scrolls
				// normally.
				return false;
			}

		});
		
		// The first load runs with the default direction set above.
		try {
			asyncLoadComments();
		} catch (Exception e) {
			Log.d("sns_chinaface_android", Log.getStackTraceString(e));
		}
		
		//为button返回按钮添加监听事件
		button_back.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				finish();	
			}
		});
	}

	/**
	 * 异步获取评论列表数据
	 */
	private void asyncLoadComments() throws ParserConfigurationException, SAXException {
		ApplicationConstant ac = (ApplicationConstant) getApplicationContext();
		UserItem currentLoginUser = ac.getLoginUser();
		if (loadingWindow == null)
			loadingWindow = new ProgressLoadingPopupWindow(this);
		// The loading window is shown before the request and dismissed in the reply handler.
		loadingWindow.showAtLocation(listview_commentitems);
		comment_loading = true;
		RequestConstructor rc = new RequestConstructor("POST", "myapp/cp.php?ac=comment");
		rc.setRequestParameter("op", "getcommentlist");
		rc.setRequestParameter("myuid", currentLoginUser.getUid() + "");
		rc.setRequestParameter("myauth", currentLoginUser.getMyAuth());
		rc.setRequestParameter("uid", this.targetownerid + "");
		rc.setRequestParameter("id", this.targetid + "");
		// For example, a cursor of 1234 is sent as "1234", while 0 is sent as "".
		rc.setRequestParameter("startid", comment_startid==0?"":comment_startid+"");
		rc.setRequestParameter("ordertype", moveaction);
		// Each request asks for at most 20 comments.
		rc.setRequestParameter("perpage", "20");  //每次加载20条
		rc.setRequestParameter("view", "all");
		rc.setRequestParameter("idtype", commentType);
		rc.setRequestParameter("version", "CF_SNS_C201104180");
		// The dateline is sent even when 0, together with the startid.
		rc.setRequestParameter("dateline", comment_startdateline + "");
		// The direction of this request, which a later touch does not change.
		final String comment_moveaction = moveaction;
		// 回调Handler
		CommentHandler commentHandler = new CommentHandler(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Any server message is shown to the user, whatever the result code.
				if (msg.getData() != null && msg.getData().containsKey("message")) {
					Toast.makeText(CommentDetailActivity.this,msg.getData().getString("message"),Toast.LENGTH_LONG).show();
				}
				// A result of -1 logs the user out of user.db and opens the login screen. This
				// activity is not finished here.
				if (msg.arg1 == -1) {
					UserHelp.logout("user.db", CommentDetailActivity.this, MODE_PRIVATE);
					Intent intent = new Intent();
					intent.setClass(CommentDetailActivity.this,LoginActivity.class);
					startActivity(intent);
				}
				if (msg.arg1 == 1 && msg.obj != null) {
					@SuppressWarnings("unchecked")
					List<Item> list_commentitems = (List<Item>)msg.obj;
					if (list_commentitems != null && list_commentitems.size() > 0) {
						// The first non-empty reply creates the adapter. Later replies are merged
						// by the captured direction, and an empty reply leaves the list as it is.
						if (adapter_commentitems == null) {
							adapter_commentitems = new CommentListAdapter(CommentDetailActivity.this, list_commentitems, commentType);
							listview_commentitems.setAdapter(adapter_commentitems);
						} else {
							if (comment_moveaction.equalsIgnoreCase(MOVE_BEFORE)) {
								((CommentListAdapter)adapter_commentitems).appendDatasToEnd(list_commentitems);
							} else if (comment_moveaction.equalsIgnoreCase(MOVE_AFTER)) {
								((CommentListAdapter)adapter_commentitems).appendDatasToHead(list_commentitems);
							}
							adapter_commentitems.notifyDataSetChanged();
						}
					}
				}
				// Cleared on every reply, whatever arg1 is, so the next swipe can load again.
				comment_loading = false;
				loadingWindow.dismiss();
			}
		});
		
		// CommonParser is given the request and the handler and runs on a new thread, so the
		// network call does not block the UI thread.
		CommonParser rcparser = new CommonParser(rc, commentHandler);
		Thread t = new Thread(rcparser);
		t.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 2 matches the write button. Result code 2 means the new comment was
		// accepted.
		if (requestCode == 2
				&& resultCode == 2) {
			moveaction = MOVE_AFTER;
			// With no rows the cursor is zeroed, so the load acts like the first one but asks for
			// "after". Otherwise it starts from the newest row.
			if (adapter_commentitems == null || adapter_commentitems.getCount() == 0) {
				comment_startid = 0;
				comment_startdateline = 0;
			} else {
				comment_startid = adapter_commentitems.getItemId(0);
				comment_startdateline = ((CommentListAdapter)adapter_commentitems).getItemDateline(0);
			}
			try {
				asyncLoadComments();
			} catch (Exception e) {
				Log.d("sns_chinaface_android", Log.getStackTraceString(e));
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only the window is hidden. A reply that arrives later still runs its handler.
		if (loadingWindow != null)
			loadingWindow.dismiss();
	}

	
}

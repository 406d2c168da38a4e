/*
 * Lists a user's diary entries and pages through them when the user swipes at either end of the
 * list. By default it shows the logged-in user's own entries, and the write button is hidden when
 * another user's uid is given. onCreate wires the buttons and a touch listener that set the shared
 * cursor fields and direction before calling asyncLoadListData. That method sends nothing when the
 * direction is empty. It runs the request on a new thread and merges the reply into
 * DiaryListAdapter at the head or the end. onActivityResult removes an entry deleted on its detail
 * screen, or loads newer entries after a new one is written.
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
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.alvetor.terminal.sns.chinaface.R;
import com.alvetor.terminal.sns.chinaface.adapter.DiaryListAdapter;
import com.alvetor.terminal.sns.chinaface.entity.ApplicationConstant;
import com.alvetor.terminal.sns.chinaface.entity.Item;
import com.alvetor.terminal.sns.chinaface.entity.blog.UserItem;
import com.alvetor.terminal.sns.chinaface.network.RequestConstructor;
import com.alvetor.terminal.sns.chinaface.util.UserHelp;
import com.alvetor.terminal.sns.chinaface.util.handler.DiaryListHandler;
import com.alvetor.terminal.sns.chinaface.util.saxparser.CommonParser;
import com.alvetor.terminal.sns.chinaface.view.ProgressLoadingPopupWindow;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class DiaryActivity extends Activity {
	private Button imgtopback;
	private Button writeblog;
	private ListView listview_diarylist;
	private BaseAdapter adapter_diarylist;
	/**
	 * Taken from the uid extra; without it, the logged-in user's own uid is used.
	 */
	private long diaryownerid;	//日记所有者UID
	/**
	 * Sent unchanged as the view parameter; "me" when no extra is given.
	 */
	private String view;
	private long diary_startid; // 上次访问的diaryid
	private long diary_startdateline;
	// 列表请求是否未返回
	private boolean diary_loading;
	private String moveaction;
	private UserItem currentLoginUser;
	private ProgressLoadingPopupWindow loadingWindow;
	
	/**
	 * These are instance fields here, but their values match the ones CommentDetailActivity sends.
	 */
	private String MOVE_BEFORE = "before";
	private String MOVE_AFTER = "after"; 
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diary);
		Log.d("sns_chinaface_android","DiaryActivity on create.");
		// 定义一个全局变量moveaction确定列表滚动的方向
		this.moveaction = MOVE_BEFORE;
		// It supplies myuid and myauth for every request and is read again in onResume.
		currentLoginUser = ((ApplicationConstant)getApplication()).getLoginUser();
		listview_diarylist=(ListView) findViewById(R.id.lst_diarylist);
		imgtopback = (Button) this.findViewById(R.id.imgbutton_topback);
		// 获取写日记按钮
		writeblog = (Button) this.findViewById(R.id.imgbutton_write);
		Bundle bundle = getIntent().getExtras(); 
		// 获取日记所有者UID属性
		if(bundle!=null && bundle.containsKey("uid"))
			diaryownerid = bundle.getLong("uid");	
		else
			diaryownerid = currentLoginUser.getUid();
		// Only the owner of the diary sees the write button.
		if (diaryownerid != currentLoginUser.getUid()) {
			writeblog.setVisibility(View.GONE);
		}
		// 获取view属性
		if(bundle!=null && bundle.containsKey("view"))
			view = bundle.getString("view");	
		else
			view = "me";
		imgtopback.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				DiaryActivity.this.finish();
			}
		});
		// 为写日记按钮添加监听，点击后进入writeblog
		writeblog.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(DiaryActivity.this,NewRecordActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("recordtype", ApplicationConstant.OP_NEWBLOG);
				intent.putExtras(bundle);
				startActivityForResult(intent,1);
			}
		});
		
		// 为列表滚动添加监听事件
		listview_diarylist.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		// 列表滚动添加触摸事件监听
		listview_diarylist.setOnTouchListener(new View.OnTouchListener() {
			private boolean isTouched = false;
			private float starty,endy;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch event first clears the direction, so a request is only made from the
				// UP branch that sets it again.
				moveaction="";
				switch(event.getAction()){
				    case MotionEvent.ACTION_DOWN:
				    	if (!isTouched) {
				    		isTouched = true;
				    		starty = event.getY();
				    	}
				        break;
				        
				    case MotionEvent.ACTION_UP:
				    	isTouched = false;
				        endy = event.getY();
				        // An upward swipe of more than 100 px with the last row visible loads
				        // older entries after the last row's id and dateline. While a page is still
				        // pending a swipe sends nothing, as it would carry the same cursor.
				        if( starty - endy > 100) {
				        	moveaction = MOVE_BEFORE;
				        	if (listview_diarylist.getLastVisiblePosition() == listview_diarylist.getCount() - 1 && !diary_loading) {
				        		if (adapter_diarylist == null) {
				        			adapter_diarylist = new DiaryListAdapter(DiaryActivity.this, new ArrayList<Item>(), "blogid");
				        			listview_diarylist.setAdapter(adapter_diarylist);
				        		}
				        		// The last row's id and dateline become the cursor for older
				        		// entries.
				        		diary_startid = adapter_diarylist.getItemId(listview_diarylist.getCount() - 1);
				        		diary_startdateline = ((DiaryListAdapter)adapter_diarylist).getItemDateline(listview_diarylist.getCount() - 1);
											try {
												asyncLoadListData();
											} catch (Exception e) {
												Log.d("sns_chinaface_android", Log.getStackTraceString(e));
											}
				        	}
				        } else if (endy - starty > 100) {
				        	moveaction = MOVE_AFTER;
				        	// A downward swipe of more than 100 px, for example from y=200 to
				        	// y=320, with row 0 visible loads entries newer than the head row.
				        	if (listview_diarylist.getFirstVisiblePosition() == 0 && !diary_loading) {
				        		if (adapter_diarylist == null) {
				        			adapter_diarylist = new DiaryListAdapter(DiaryActivity.this, new ArrayList<Item>(), "blogid");
				        			listview_diarylist.setAdapter(adapter_diarylist);
				        		}
				        		diary_startid = adapter_diarylist.getItemId(0);
				        		diary_startdateline = ((DiaryListAdapter)adapter_diarylist).getItemDateline(0);
				        		try {
											asyncLoadListData();
										} catch (Exception e) {
											Log.d("sns_chinaface_android", Log.getStackTraceString(e));
										}
				        	}
				        } else {
				        	moveaction = "";
				        }
				        break;
				        
				    // MOVE sets the start point if DOWN was missed. Its direction is overwritten
				    // by the next event.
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
				// Returning false lets the ListView still handle scrolling.
				return false;
			}
		});

		
		try {
			// The first load uses MOVE_BEFORE, set earlier in onCreate, with a cursor of 0.
			asyncLoadListData();
		} catch (Exception e) {
			Log.d("sns_chinaface_android", Log.getStackTraceString(e));
		}
		
	}

	/**
	 * 写日记Activity返回（由子Activity结束返回到DiaryActivity）
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//从D列表进入详细页后，在详细页删除了该D，在此对列表也做删除
		if (resultCode == ApplicationConstant.BLOG_DELETE_RESULT) {
			Bundle bundle = data.getExtras();
			if(bundle!=null && bundle.containsKey("diaryid")){
				long itemid = bundle.getLong("diaryid");
				((DiaryListAdapter)adapter_diarylist).deleteItem(itemid);
				adapter_diarylist.notifyDataSetChanged();
			}
		}
		// 从此Activity进入NewRecordActivity发表日记，成功后再返回此Activity
		if (resultCode == ApplicationConstant.BLOG_WRITE) {
			moveaction = MOVE_AFTER;
			// Without an adapter the cursor is zeroed, which sends an empty startid. Otherwise the
			// head row is the starting point for newer entries.
			if (adapter_diarylist == null) {
				diary_startid = 0;
				diary_startdateline = 0;
			}
			else {
				diary_startid = adapter_diarylist.getItemId(0);
				diary_startdateline = ((DiaryListAdapter)adapter_diarylist).getItemDateline(0);
			}
			try {
				asyncLoadListData();
			} catch (Exception e) {
				Log.d("sns_chinaface_android", Log.getStackTraceString(e));
			}
		} 
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on each resume so that requests use the current login after returning from
		// another screen.
		currentLoginUser = ((ApplicationConstant)getApplication()).getLoginUser();
		Log.d("sns_chinaface_android","DiaryActivity on resume.");
	}

	//异步加载日记列表数据
	private synchronized void asyncLoadListData() throws ParserConfigurationException, SAXException {		
		// An empty direction sends nothing and leaves diary_loading unchanged.
		if (!moveaction.equals("")) {
			if (currentLoginUser == null)
				currentLoginUser = ((ApplicationConstant)getApplication()).getLoginUser();

			if (loadingWindow == null) 
				loadingWindow = new ProgressLoadingPopupWindow(this);
			loadingWindow.showAtLocation(listview_diarylist);
			diary_loading = true;

			// The direction of this request, which a later touch does not change.
			final String diary_moveaction = moveaction;
			DiaryListHandler diaryListHandler = new DiaryListHandler(new Handler() {
			
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.getData() != null && msg.getData().containsKey("message"))
					Toast.makeText(DiaryActivity.this, msg.getData().getString("message"), Toast.LENGTH_LONG).show();
				// A result of -1 logs the user out of user.db and opens the login screen.
				if (msg.arg1 == -1) { 
					UserHelp.logout("user.db", DiaryActivity.this, MODE_PRIVATE);
					Intent intent = new Intent();
					intent.setClass(DiaryActivity.this, LoginActivity.class);
					startActivity(intent);
				}
				// 请求数据成功
				if (msg.arg1 == 1) {
					@SuppressWarnings("unchecked")
					List<Item> list_diaryitems = (List<Item>)msg.obj;
					// An empty or null list changes nothing. The first non-empty reply creates the
					// adapter, and later ones are merged by the captured direction.
					if (list_diaryitems != null && list_diaryitems.size() > 0) {
						if (adapter_diarylist == null) {
							adapter_diarylist = new DiaryListAdapter(DiaryActivity.this, list_diaryitems, "blogid");
							listview_diarylist.setAdapter(adapter_diarylist);
						} else {
							if (diary_moveaction.equalsIgnoreCase(MOVE_BEFORE)) {
								((DiaryListAdapter)adapter_diarylist).appendDatasToEnd(list_diaryitems);
							} else if (diary_moveaction.equalsIgnoreCase(MOVE_AFTER)) {
								((DiaryListAdapter)adapter_diarylist).appendDatasToHead(list_diaryitems);
							}
							adapter_diarylist.notifyDataSetChanged();
						}
					}
				}
				// Cleared on every reply so that swipes can load again.
				diary_loading = false;
				loadingWindow.dismiss();
				
			}});

			RequestConstructor rc = new RequestConstructor("POST",
					"myapp/space.php?do=blog");
			rc.setRequestParameter("uid", diaryownerid + "");
			rc.setRequestParameter("view", view);
			rc.setRequestParameter("orderby", "dateline");
			// The fixed orderby, day and offset values are sent unchanged on every request.
			rc.setRequestParameter("day", "120");
			rc.setRequestParameter("offset", "20");
			// A cursor of 0 is sent as an empty startid; any other id is sent as its decimal text.
			rc.setRequestParameter("startid", diary_startid==0?"":diary_startid+"");
			rc.setRequestParameter("ordertype", moveaction);
			rc.setRequestParameter("myuid", currentLoginUser.getUid() + "");
			rc.setRequestParameter("myauth", currentLoginUser.getMyAuth());
			rc.setRequestParameter("version","CF_SNS_C201104180");
			rc.setRequestParameter("dateline", diary_startdateline + "");
			
			// The parser runs the request on its own thread and reports back through
			// diaryListHandler.
			CommonParser parser = new CommonParser(rc, diaryListHandler);
			new Thread(parser).start();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Only the window is hidden. A reply still pending will run its handler later.
		if (loadingWindow != null)
			loadingWindow.dismiss();
	}
	
}

/*
 * Lists the photo albums of one user and opens a chosen album in AlbumPicsActivity. onCreate picks
 * whose albums to show from the "uid" extra or else from the logged-in user, and it keeps the
 * upload button only when that user is the one logged in. loadDatas shows a loading popup and runs
 * a CommonParser on a new thread with the request built by getAlbumlist. Its AlbumHandler passes
 * results to a Handler made on the main thread, which fills the list, shows server messages or
 * sends the user to LoginActivity. The upload button opens a PopWindow, and onActivityResult
 * forwards the gallery or camera result to PicUpLoadActivity.
 */
package com.alvetor.terminal.sns.chinaface.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.alvetor.terminal.sns.chinaface.R;
import com.alvetor.terminal.sns.chinaface.adapter.AlbumListAdapter;
import com.alvetor.terminal.sns.chinaface.entity.ApplicationConstant;
import com.alvetor.terminal.sns.chinaface.entity.Item;
import com.alvetor.terminal.sns.chinaface.entity.blog.AlbumItem;
import com.alvetor.terminal.sns.chinaface.entity.blog.UserItem;
import com.alvetor.terminal.sns.chinaface.network.RequestConstructor;
import com.alvetor.terminal.sns.chinaface.util.ImageHelp;
import com.alvetor.terminal.sns.chinaface.util.UserHelp;
import com.alvetor.terminal.sns.chinaface.util.handler.AlbumHandler;
import com.alvetor.terminal.sns.chinaface.util.saxparser.CommonParser;
import com.alvetor.terminal.sns.chinaface.view.PopWindow;
import com.alvetor.terminal.sns.chinaface.view.ProgressLoadingPopupWindow;

import java.util.List;

public class AlbumListActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Items from the last result message. They are set together with the adapter, so the rows
	 * shown and the list indexed on click are the same.
	 */
	private List<Item> listAlbumitems;
	private Button imgbuttonTopBack;
	private Button picupload;
	private ListView listViewAlbumlist;
	private ProgressLoadingPopupWindow loadingwindow;
	private AlbumListAdapter adapterAlbumlist;
	/**
	 * Decimal text of the uid whose albums are shown. onCreate sets it before anything reads it.
	 */
	private String id = "";
	// 上传相册图片
	private PopWindow popwindow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.albumlist);
		Log.d("sns_chinaface_android", "AlbumListActivity on create.");
		this.imgbuttonTopBack = (Button) findViewById(R.id.imgbutton_topback);
		this.listViewAlbumlist = (ListView) findViewById(R.id.lst_albumlist);
		this.picupload= (Button) findViewById(R.id.imgbutton_picupsign);
		Bundle bundle = getIntent().getExtras();
		if(null != bundle && bundle.containsKey("uid")) {
			this.id = String.valueOf(bundle.getLong("uid"));
			// Compared as strings, since both uids are turned into text: viewing uid 42 while
			// logged in as 7 compares "42" with "7" and hides the upload button.
			if (!this.id.equals(((ApplicationConstant)getApplication()).getLoginUser().getUid() + "")) {
				this.picupload.setVisibility(View.GONE);
			}
		} else {
			this.id = String.valueOf(((ApplicationConstant)getApplication()).getLoginUser().getUid());
		}
		
		this.imgbuttonTopBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		this.listViewAlbumlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,	int position, long arg3) {
				// The position indexes listAlbumitems, the same list handed to the adapter, and
				// each entry is cast to AlbumItem.
				AlbumItem item = (AlbumItem) listAlbumitems.get(position);
				Bundle bundle = new Bundle();
		        Intent intent = new Intent();
		        bundle.putLong("uid", item.getUid());
		        bundle.putLong("albumid", item.getAlbumid());
		        bundle.putString("albumuser", item.getUsername());
		        bundle.putString("albumname", item.getAlbumname());
		        intent.putExtras(bundle);
		        intent.setClass(AlbumListActivity.this, AlbumPicsActivity.class);
		        startActivity(intent);
			}
			
		});
		
		this.picupload.setOnClickListener(this);
		
		// A failure, including one thrown while building the request, is only logged and leaves
		// the list empty.
		try {
			loadDatas(this.id,"me");
		} catch (Exception e) {
			Log.d("sns_chinaface_android", Log.getStackTraceString(e));
		}
    }
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Intent pic_upload = new Intent();
		pic_upload.setClass(this, PicUpLoadActivity.class);
		Bundle b = new Bundle();
		// A gallery pick sends the text of data's content URI as the path. When data is null,
		// nothing happens.
		if(requestCode == ApplicationConstant.FROM_GALLERY){
			if(data==null)
				return;
			else{ // 从相册选取图片
				b.putString("picpath", data.getData().toString());
				b.putInt("source", ApplicationConstant.FROM_GALLERY);
				// onCreate wrote id with String.valueOf, so parsing turns it back into the same
				// number for the upload screen.
				b.putLong("uid", Long.parseLong(id));
				pic_upload.putExtras(b);
				startActivity(pic_upload);
			}
		} else if (requestCode == ApplicationConstant.FROM_CAMERA) { // 拍照
			if (RESULT_OK == resultCode) {
				// The camera result carries no path in data. The path is read from key "imgurl" in
				// the private "img_url" preferences, with an empty string if nothing is stored
				// there.
				SharedPreferences shareF =  this.getSharedPreferences("img_url", Context.MODE_PRIVATE);
				String filepath = shareF.getString("imgurl","");
				b.putString("picpath", filepath);
				b.putInt("source", ApplicationConstant.FROM_CAMERA);
				b.putLong("uid", Long.parseLong(id));
				pic_upload.putExtras(b);
				startActivity(pic_upload);
			}
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d("sns_chinaface_android", "AlbumListActivity on resume.");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Dismissing here keeps the loading popup from staying on screen while the activity is
		// paused.
		if(loadingwindow != null)
			loadingwindow.dismiss();
	}
	
	private void loadDatas(String id,String mod) throws Exception {
		// The popup is created on the first call and reused by any later call.
		if(loadingwindow == null)
			loadingwindow = new ProgressLoadingPopupWindow(this);
		loadingwindow.showAtLocation(listViewAlbumlist);
		
		// This Handler is made on the main thread, so handleMessage runs there while the parser
		// works on another thread. A message may carry a toast text, a new item list that replaces
		// the adapter, and an arg1 of -1, which calls UserHelp.logout on "user.db" and opens
		// LoginActivity.
		Handler uiHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.getData() != null && msg.getData().containsKey("message")) {
					Toast.makeText(AlbumListActivity.this, msg.getData().getString("message"), Toast.LENGTH_LONG).show();
				}
				if(msg.obj != null){
					listAlbumitems = (List<Item>)msg.obj;
					adapterAlbumlist = new AlbumListAdapter(AlbumListActivity.this, listAlbumitems);
					listViewAlbumlist.setAdapter(adapterAlbumlist);
				}
				if (msg.arg1 == -1) {
					UserHelp.logout("user.db",AlbumListActivity.this,Context.MODE_PRIVATE);
					Intent intent = new Intent();
			    	intent.setClass(AlbumListActivity.this, LoginActivity.class);
			    	startActivity(intent);
				}
				// The popup is dismissed after every message, whatever the message carried.
				loadingwindow.dismiss();
			}
		};
		AlbumHandler ah = new AlbumHandler(uiHandler);
		CommonParser  cp = new CommonParser(getAlbumlist(id,mod), ah);
		new Thread(cp).start();
	}
	//得到相应的RequestConstructor
	public RequestConstructor getAlbumlist(String id,String mod) throws Exception{
		// Builds a POST to the album endpoint. "view" gets mod, "uid" gets the user whose albums
		// are listed, and the logged-in user's uid and auth go as "myuid" and "myauth". The
		// request is only built here, not sent.
		UserItem user = ((ApplicationConstant)getApplication()).getLoginUser();
		
		RequestConstructor constructor = new RequestConstructor("POST", "myapp/space.php?do=album");
		constructor.setRequestParameter("view", mod);
		constructor.setRequestParameter("uid", id);
		constructor.setRequestParameter("imagequality", ((ApplicationConstant)getApplication()).getPictureQuality()+"");
		constructor.setRequestParameter("myuid", user.getUid() + "");
		constructor.setRequestParameter("myauth", user.getMyAuth());
		constructor.setRequestParameter("version", "CF_SNS_C201104180");
		
		
		return constructor;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.imgbutton_picupsign:{ // 上传图片
				// The anchor is the clicked button itself. It is passed to PopWindow together with
				// a fresh destination filename from ImageHelp.
				View view = findViewById(R.id.imgbutton_picupsign);
				String filename = ImageHelp.initDestImageFilename(this);
				popwindow = new PopWindow(view, this, filename);
			}
			break;
		}
	}
}

/*
 * Shows one picture of a photo album full-screen in an ImageSwitcher and lets the user swipe left
 * and right through the album. onCreate reads the album, owner and picture ids from the intent,
 * then asyncLoadPicsInAlbum posts an album request that a CommonParser runs on a new thread. The
 * UI-thread Handler collects each PictureItem it receives into list_picturesInAlbum. When the item
 * whose id matches the requested picid arrives, it is shown and swipe handling is attached.
 * ImageOnTouchListener then moves currentIndex through the shared list, wrapping at both ends.
 */
package com.alvetor.terminal.sns.chinaface.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.alvetor.terminal.sns.chinaface.R;
import com.alvetor.terminal.sns.chinaface.entity.ApplicationConstant;
import com.alvetor.terminal.sns.chinaface.entity.blog.PictureItem;
import com.alvetor.terminal.sns.chinaface.entity.blog.UserItem;
import com.alvetor.terminal.sns.chinaface.network.RequestConstructor;
import com.alvetor.terminal.sns.chinaface.util.ImageHelp;
import com.alvetor.terminal.sns.chinaface.util.UserHelp;
import com.alvetor.terminal.sns.chinaface.util.handler.PictureHandler;
import com.alvetor.terminal.sns.chinaface.util.saxparser.CommonParser;
import com.alvetor.terminal.sns.chinaface.view.ProgressLoadingPopupWindow;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class PicZoomActivity extends Activity implements ViewSwitcher.ViewFactory {
	private long albumid;
	private long uid;
	private long picid;
	/**
	 * Number of pictures added so far, kept next to the list; used to find the index of the
	 * picture just added.
	 */
	private int count = 0;
	/**
	 * Index in list_picturesInAlbum of the picture on screen; ImageOnTouchListener moves it.
	 */
	private int currentIndex;
	private ImageSwitcher imgswitcher_piczoom;
	private ProgressLoadingPopupWindow progressWindow;
	private PictureItem currentPicItem;
	/**
	 * Created on the first handler message, so it stays null until the server answers.
	 */
	private List<PictureItem> list_picturesInAlbum;
	private UserItem currentLoginUser;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.piczoom);
		
		this.currentLoginUser=((ApplicationConstant)this.getApplication()).getLoginUser();

		imgswitcher_piczoom = (ImageSwitcher) findViewById(R.id.imgswitcher_piczoom);

		Bundle bundle = getIntent().getExtras();
		// All three extras are needed; without them onCreate returns before the factory is set or
		// anything is loaded.
		if (bundle != null&&bundle.containsKey("albumid")&&bundle.containsKey("uid")&&bundle.containsKey("picid")) {
			this.albumid = bundle.getLong("albumid");
			this.uid = bundle.getLong("uid");
			this.picid=bundle.getLong("picid");
		}else{
			return;
		}
		
		// The switcher takes its two child ImageViews from makeView, so the factory must be set
		// before any image is shown.
		imgswitcher_piczoom.setFactory(this);

		try {
			this.asyncLoadPicsInAlbum();
		} catch (Exception e) {
			Log.d("sns_chinaface_android", Log.getStackTraceString(e));
		}

	}

	/**
	 * Turns a horizontal swipe into a move to the previous or next picture, wrapping around the
	 * album.
	 */
	public class ImageOnTouchListener implements View.OnTouchListener {
		private float startx;

		private float endx;

		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				this.startx = event.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				break;
			case MotionEvent.ACTION_UP:
				this.endx = event.getX();
				// A swipe counts only past 100 pixels; e.g. DOWN at x=50 and UP at x=200 gives
				// 150, so the previous picture is shown.
				if (this.endx - this.startx > 100) {
					currentIndex--;
					if(currentIndex < 0){
						// Wraps backwards: with 5 pictures, index 0 becomes -1 and then 4.
						currentIndex = list_picturesInAlbum.size() - 1;
					}
					PictureItem picitem = list_picturesInAlbum.get(currentIndex);
					try {
						Bitmap bmp = ImageHelp.getScaleImageFromCache(PicZoomActivity.this, picitem, imgswitcher_piczoom
								.getHeight());
						imgswitcher_piczoom.setImageDrawable(new BitmapDrawable(bmp));
					} catch (Exception e) {
						Log.d("sns_chinaface_android", Log.getStackTraceString(e));
					}					
				} else if (this.startx - this.endx > 100) {
					currentIndex++;
					// Wraps forwards: with 5 pictures, index 4 becomes 5 and then 0.
					if(currentIndex >= list_picturesInAlbum.size()){
						currentIndex = 0;
					}
					PictureItem picitem = list_picturesInAlbum.get(currentIndex);
					try{
						Bitmap bmp = ImageHelp.getScaleImageFromCache(PicZoomActivity.this, picitem, imgswitcher_piczoom
								.getHeight());
						imgswitcher_piczoom.setImageDrawable(new BitmapDrawable(bmp));
					} catch (Exception e) {
						Log.d("sns_chinaface_android", Log.getStackTraceString(e));
					}
				}
				break;
			}
			// Returning false leaves the event unconsumed by this listener, so the view still
			// receives it.
			return false;
		}
	}

	public class ImageViewOnClickListener implements View.OnClickListener {

		public void onClick(View v) {

		}

	}

	private void asyncLoadPicsInAlbum() throws ParserConfigurationException, SAXException {
		
		 
		// The popup is created once and reused across calls.
		if (this.progressWindow == null) {
			progressWindow = new ProgressLoadingPopupWindow(this);
			
		}
		progressWindow.showAtLocation(this.imgswitcher_piczoom);

		
		// Called once per parsed message on the UI thread. It may append one picture, and it shows
		// the requested one when that picture arrives.
		PictureHandler ph = new PictureHandler(this, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(list_picturesInAlbum==null){
					list_picturesInAlbum=new ArrayList<PictureItem>();
				}
				if(msg.getData()!=null){
					if(msg.getData().containsKey("message")&&!msg.getData().getString("message").equals("")){
						Toast.makeText(PicZoomActivity.this, msg.getData().getString("message"), Toast.LENGTH_LONG).show();
					}
				}
				
				// arg1 -1 signs the user out and opens the login screen.
				if(msg.arg1==-1){
					UserHelp.logout("user.db", PicZoomActivity.this, MODE_PRIVATE);
					Intent intent=new Intent();
					intent.setClass(PicZoomActivity.this, LoginActivity.class);
					startActivity(intent);
					progressWindow.dismiss();
				}else{
					
					if(msg.obj!=null){					
						PictureItem pictureItem = (PictureItem) msg.obj;		
						currentPicItem=pictureItem;
						synchronized(list_picturesInAlbum){
							list_picturesInAlbum.add(pictureItem);
							count++;
						}
						
					}
					// Only the item whose id equals the requested picid is displayed. Items that
					// arrive before or after it are only stored.
					if(list_picturesInAlbum.size()>0&&currentPicItem!=null&&currentPicItem.getPicid()==picid){
						try {
							Bitmap bmp = ImageHelp.getScaleImageFromCache(PicZoomActivity.this, currentPicItem, imgswitcher_piczoom
									.getHeight());
							imgswitcher_piczoom.setImageDrawable(new BitmapDrawable(bmp));
							// The matching item was just appended, so its index is count-1. If it
							// is the third to arrive, count is 3 and the index is 2.
							currentIndex=count-1;
						} catch (Exception e) {
							Log.d("sns_chinaface_android", Log.getStackTraceString(e));
						}	
						
						// Swiping becomes possible only once the requested picture has arrived.
						imgswitcher_piczoom.setOnTouchListener(new ImageOnTouchListener());
						imgswitcher_piczoom.setOnClickListener(new ImageViewOnClickListener());
					}else{
						// Every other message sets fade animations for later image changes.
						imgswitcher_piczoom.setInAnimation(AnimationUtils.loadAnimation(PicZoomActivity.this, android.R.anim.fade_in));
						imgswitcher_piczoom.setOutAnimation(AnimationUtils.loadAnimation(PicZoomActivity.this, android.R.anim.fade_out));
					}
									
					
					// Dismissed after every message, so the first answer hides the popup.
					progressWindow.dismiss();
				}
										
			}

		});
		RequestConstructor rc = new RequestConstructor("POST", "myapp/space.php?do=album");

		rc.setRequestParameter("id", ""+this.albumid);
		rc.setRequestParameter("version", "CF_SNS_C201104180");
		rc.setRequestParameter("uid", "" + this.uid);
		rc.setRequestParameter("view", "all");
		rc.setRequestParameter("orderby", "dateline");		
		rc.setRequestParameter("imagequality", ""+ ((ApplicationConstant) this.getApplication()).getPictureQuality());
		rc.setRequestParameter("myuid", ""+currentLoginUser.getUid());
		rc.setRequestParameter("myauth", currentLoginUser.getMyAuth());
		
		CommonParser parser = new CommonParser(rc, ph);

		// Request and parsing run off the UI thread. The results come back through the Handler
		// above.
		new Thread(parser).start();
		
	}

	public View makeView() {
		ImageView imgview = new ImageView(this);
		// CENTER_CROP fills the whole view, cutting off whatever part of the picture does not fit.
		imgview.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imgview.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		return imgview;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the popup when the screen leaves the foreground, even if loading is still running.
		if(this.progressWindow!=null){
			this.progressWindow.dismiss();
		}
	}
}

/*
 * Shows one album as a gallery strip of thumbnails next to a large ImageSwitcher picture. onCreate
 * reads the album and owner ids, sets the switcher factory and calls asyncLoadPicsInAlbum. Its
 * PictureHandler delivers pictures one message at a time to a main-thread Handler, which appends
 * each to a GalleryPicsAdapter and displays the first. Selecting a gallery item caches the file
 * through ImageHelp, shows a scaled bitmap and frees bitmaps far from the visible range. Swipes on
 * the large picture move the selection, a double tap opens PicZoomActivity, and a single tap opens
 * PicDetailActivity, whose result code 2 reloads the album.
 */
package com.alvetor.terminal.sns.chinaface.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.alvetor.terminal.sns.chinaface.R;
import com.alvetor.terminal.sns.chinaface.adapter.GalleryPicsAdapter;
import com.alvetor.terminal.sns.chinaface.entity.ApplicationConstant;
import com.alvetor.terminal.sns.chinaface.entity.blog.PictureItem;
import com.alvetor.terminal.sns.chinaface.entity.blog.UserItem;
import com.alvetor.terminal.sns.chinaface.network.RequestConstructor;
import com.alvetor.terminal.sns.chinaface.util.ImageHelp;
import com.alvetor.terminal.sns.chinaface.util.UserHelp;
import com.alvetor.terminal.sns.chinaface.util.handler.PictureHandler;
import com.alvetor.terminal.sns.chinaface.util.saxparser.CommonParser;
import com.alvetor.terminal.sns.chinaface.view.ProgressLoadingPopupWindow;

import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

// 相册图片功能
public class AlbumPicsActivity extends Activity implements ViewSwitcher.ViewFactory{

    private Gallery galley;
    private TextView albumusername; // 显示相册名
    /**
     * Album and owner ids from the intent. Both go into the load request and into the extras
     * passed to PicZoomActivity.
     */
    private long albumid;
    private long uid;
    private Button imgbuttonTopBack;
    private ImageSwitcher imgSwitcherPicZoom;
    private ProgressLoadingPopupWindow loadingwindow; //加载窗口类
    private BaseAdapter adapter_gallerypics;
    private Bitmap bmp;
    /**
     * The picture at the current gallery selection. onItemSelected sets it and the tap handlers
     * read it.
     */
    private PictureItem selectedPic;
    /**
     * The logged-in user whose uid and auth go with each request. It is refreshed in onResume.
     */
    private UserItem currentLoginUser;
    /**
     * iDataMap caches the scaled large bitmaps by gallery position, so reselecting a picture skips
     * decoding it again. Only positions near the visible range are kept.
     */
    private HashMap<Integer,Bitmap> iDataMap=new HashMap<Integer, Bitmap>();
    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.albumpics);
        Log.d("sns_chinaface_android", "AlbumPicsActivity on create.");
        currentLoginUser = ((ApplicationConstant)getApplication()).getLoginUser();
        this.imgbuttonTopBack = (Button) findViewById(R.id.imgbutton_topback);
        this.albumusername = (TextView) findViewById(R.id.label_albumusername);
        this.imgSwitcherPicZoom = (ImageSwitcher) findViewById(R.id.imgswitcher_piczoom);
        this.galley = (Gallery) findViewById(R.id.gallery_albumpics);
        Bundle bundle = getIntent().getExtras();
        if(null != bundle){
        	// All three keys must be present, though only albumname is displayed. Otherwise
        	// nothing is loaded and the switcher gets no factory.
        	if(bundle.containsKey("albumid") && bundle.containsKey("uid") && bundle.containsKey("albumuser")) {
        		this.albumid = bundle.getLong("albumid");
    			this.uid = bundle.getLong("uid");
    			this.albumusername.setText(bundle.getString("albumname"));
    			// The factory has to be set before loading, because the handler puts drawables
    			// into the switcher's ImageView children, and makeView supplies those children.
    			imgSwitcherPicZoom.setFactory(this);
    			try {
    				asyncLoadPicsInAlbum();
    			} catch (Exception e) {
    				Log.d("sns_chinaface_android", Log.getStackTraceString(e));
    			}
        	}
        }
        

        this.imgbuttonTopBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void asyncLoadPicsInAlbum() throws ParserConfigurationException,
            SAXException {
        // The window is created on the first load and reused when a detail result triggers a
        // reload.
        if (loadingwindow == null) {
            loadingwindow = new ProgressLoadingPopupWindow(this);
        }
        loadingwindow.showAtLocation(imgSwitcherPicZoom);

        Handler uiHandler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only a non-empty message is toasted.
                if (msg.getData() != null
                        && msg.getData().containsKey(
                                "message")
                        && !msg.getData().getString(
                                "message").equals(
                                "")) {
                    Toast.makeText(
                            AlbumPicsActivity.this,
                            msg.getData().getString(
                                    "message"),
                            Toast.LENGTH_LONG).show();
                }
                // Each message carries at most one PictureItem, which is appended to the adapter,
                // so the gallery grows as pictures arrive.
                if (msg.obj != null) {
                    PictureItem pictureItem = (PictureItem) msg.obj;
                    // The adapter and the selection listener are created with the first picture.
                    // After a reload the adapter already exists, so new pictures go into it, and
                    // the listener set earlier stays on the gallery.
                    if (adapter_gallerypics == null) {
                        adapter_gallerypics = new GalleryPicsAdapter(
                                AlbumPicsActivity.this);
                        galley.setAdapter(adapter_gallerypics);
                        galley
                                .setOnItemSelectedListener(new GalleryItemSelectListener());
                    }

                    ((GalleryPicsAdapter) adapter_gallerypics)
                            .addItem(pictureItem);
                    adapter_gallerypics.notifyDataSetChanged();
                    // Both listeners are replaced on every picture. Each new touch listener starts
                    // with no detector and no stored x position.
                    AlbumPicsActivity.this.imgSwitcherPicZoom
                            .setOnTouchListener(new ImageViewOnTouchListener());
                    AlbumPicsActivity.this.imgSwitcherPicZoom
                            .setOnClickListener(new ImageViewOnClickListener());
                    // A count of 1 means this is the first picture. Its file is cached if absent,
                    // and a copy scaled to the switcher height is shown without animation. Later
                    // pictures only set the fade animations, which take effect on the next image
                    // change.
                    if (adapter_gallerypics.getCount() == 1) {
                        // 首次加载seting默认图片
                        try {
                            if (!ImageHelp.checkExistInCache(
                                    AlbumPicsActivity.this, pictureItem))
                                ImageHelp.saveImageCache(
                                        AlbumPicsActivity.this, pictureItem);
                        } catch (IOException e) {
                            Log.d("sns_chinaface_android", Log
                                    .getStackTraceString(e));
                        }
                        try {
                            Bitmap bmp = ImageHelp.getScaleImageFromCache(
                                    AlbumPicsActivity.this, pictureItem,
                                    imgSwitcherPicZoom.getHeight());
                            AlbumPicsActivity.this.imgSwitcherPicZoom
                                    .setImageDrawable(new BitmapDrawable(bmp));
                        } catch (Exception e) {
                            Log.d("sns_chinaface_android", Log
                                    .getStackTraceString(e));
                        }
                    } else {
                        imgSwitcherPicZoom.setInAnimation(AnimationUtils
                                .loadAnimation(AlbumPicsActivity.this,
                                        android.R.anim.fade_in));
                        imgSwitcherPicZoom.setOutAnimation(AnimationUtils
                                .loadAnimation(AlbumPicsActivity.this,
                                        android.R.anim.fade_out));
                    }
                }else if(msg.arg1 == -1) {
                	UserHelp.logout("user.db",AlbumPicsActivity.this,Context.MODE_PRIVATE);
                	Intent intent = new Intent();
                	intent.setClass(AlbumPicsActivity.this, LoginActivity.class);
                	startActivity(intent);
                }
                // The popup is dismissed on every message, so it goes away with the first picture
                // or with an error.
                loadingwindow.dismiss();
            }
        };
        PictureHandler ph = new PictureHandler(this, uiHandler);
        
        
        // This is the same endpoint as the album list, but "id" names the album and no "view"
        // parameter is sent.
        RequestConstructor reqConstructor = new RequestConstructor("POST", "myapp/space.php?do=album");
        reqConstructor.setRequestParameter("id", albumid + "");
        reqConstructor.setRequestParameter("uid", uid + "");
        reqConstructor.setRequestParameter("imagequality", ((ApplicationConstant)getApplication()).getPictureQuality()+"");
        reqConstructor.setRequestParameter("myuid", currentLoginUser.getUid() + "");
        reqConstructor.setRequestParameter("myauth", currentLoginUser.getMyAuth());
        reqConstructor.setRequestParameter("version", "CF_SNS_C201104180");
        
        CommonParser cp = new CommonParser(reqConstructor, ph);
        new Thread(cp).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Picks up a login that changed while another screen was in front, so later requests use
        // it.
        currentLoginUser = ((ApplicationConstant)getApplication()).getLoginUser();
        Log.d("sns_chinaface_android", "AlbumPicsActivity on resume.");
    }

    /**
     * 大图的触屏处理：左右滑动切换Gallery中的上一张/下一张，单击和双击交给GestureReactor处理
     */
    public class ImageViewOnTouchListener implements View.OnTouchListener {

        private GestureDetector detector;
        private float startx;
        private float endx;

        /**
         * The detector passes taps on to GestureReactor. Its result is returned, except on
         * ACTION_DOWN and on a swipe, which both return false.
         */
        public boolean onTouch(View v, MotionEvent event) {
            if (detector == null) {
                detector = new GestureDetector(new GestureReactor());
            }
            boolean ret = detector.onTouchEvent(event);
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startx = event.getX();
                ret = false;
                break;
            // 手指离开屏幕时根据滑动距离切换图片
            case MotionEvent.ACTION_UP:
                endx = event.getX();
                int posit;
                // A move of more than 100 pixels picks a neighbour. Start 50 and end 200 give 150,
                // a rightward swipe, so selection 3 becomes 2, while position 0 stays 0. A
                // leftward swipe moves to the next picture and stops at getCount() - 1. A move of
                // 100 or less changes nothing.
                if (endx - startx > 100) {
                    if (galley.getSelectedItemPosition() == 0)
                        posit = galley.getSelectedItemPosition();
                    else
                        posit = galley.getSelectedItemPosition() - 1;

                    galley.setSelection(posit, true);
                    ret = false;
                } else if (startx - endx > 100) {
                    if (galley.getSelectedItemPosition() == galley.getCount() - 1)
                        posit = galley.getSelectedItemPosition();
                    else
                        posit = galley.getSelectedItemPosition() + 1;

                    galley.setSelection(posit, true);
                    ret = false;
                }
            }
            return ret;
        }
    };

    /**
     * The listener is empty, but registering it makes the switcher clickable. The view itself then
     * consumes the ACTION_DOWN that onTouch returns false for, so the later events of the gesture
     * still reach onTouch.
     */
    public class ImageViewOnClickListener implements View.OnClickListener {

        public void onClick(View v) {
        }
    };

    private class GalleryItemSelectListener implements
            AdapterView.OnItemSelectedListener {

        /**
         * Gets the picture through the disk cache and iDataMap, then trims memory. With visible
         * positions 5 to 8, start is 2 and end is 11, so thumbnails 0 and 1 and those from 12 up
         * are recycled, and large pictures outside 2 to 11 leave iDataMap. When start is 0 or
         * less, the first loop does nothing.
         */
        public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
                long arg3) {
            selectedPic = (PictureItem) adapter_gallerypics.getItem(position);
            // Saves the file to the disk cache only when it is missing. A failure here is only
            // logged, and decoding is still tried below; any exception from that is logged too.
            if (!ImageHelp.checkExistInCache(AlbumPicsActivity.this,
                    selectedPic))
                try {
                    ImageHelp.saveImageCache(AlbumPicsActivity.this,
                            selectedPic);
                } catch (IOException e) {
                    Log.d("sns_chinaface_android", Log
                            .getStackTraceString(e));
                }
            try {
                Bitmap bmp = iDataMap.get(position);
                if (bmp != null) {
                    imgSwitcherPicZoom.setImageDrawable(new BitmapDrawable(
                            bmp));
                } else {
                    bmp = ImageHelp.getScaleImageFromCache(
                            AlbumPicsActivity.this, selectedPic,
                            imgSwitcherPicZoom.getHeight());
                    imgSwitcherPicZoom.setImageDrawable(new BitmapDrawable(
                            bmp));
                    iDataMap.put(position, bmp);
                }
                int start = galley.getFirstVisiblePosition() - 3;
                int end = galley.getLastVisiblePosition() + 3;
                // 释放gallery中的图片
                for (int i = 0; i < start; i++) {
                    // Each thumbnail is removed from the adapter's map before it is recycled, so
                    // the map no longer holds a recycled bitmap.
                    bmp = ((GalleryPicsAdapter) adapter_gallerypics).getgDataMap().get(i);
                    if (bmp != null) {
                        ((GalleryPicsAdapter) adapter_gallerypics).getgDataMap().remove(i);
                        bmp.recycle();
                    }
                }
                freeBitmapFromIndex(end);
                // Large pictures outside that range leave the cache. They are not recycled, since the
                // switcher may still be fading the last one out; the collector frees them.
                iDataMap.keySet().removeIf(i -> i < start || i > end);
            } catch (Exception e) {
                Log.d("sns_chinaface_android", Log
                        .getStackTraceString(e));
            }
        }

        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    private class GestureReactor extends GestureDetector.SimpleOnGestureListener {

        /**
         * Passes the album, owner and picture ids to PicZoomActivity. selectedPic comes from the
         * last gallery selection.
         */
        public boolean onDoubleTap(MotionEvent e) {
            Bundle b = new Bundle();
            Intent intent = new Intent();
            b.putLong("albumid", albumid);
            b.putLong("uid", uid);
            b.putLong("picid", selectedPic.getPicid());
            intent.putExtras(b);
            intent.setClass(AlbumPicsActivity.this, PicZoomActivity.class);
            startActivity(intent);
            return false;
        }

        /**
         * Fires only after no second tap follows, so a double tap does not also open the detail
         * screen. The request code is 1, but onActivityResult looks only at the result code.
         */
        public boolean onSingleTapConfirmed(MotionEvent e) {
            Bundle b = new Bundle();
            Intent intent = new Intent();
            b.putLong("picid", selectedPic.getPicid());
            b.putLong("picownerid", selectedPic.getUid());
            intent.putExtras(b);
            intent.setClass(AlbumPicsActivity.this, PicDetailActivity.class);
            startActivityForResult(intent, 1);
            return false;
        }
    }
  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2 does anything; every other code is ignored.
        switch (resultCode) {
        case 2:
            try {
                // The reload starts a new adapter and large-picture cache, so the gallery holds just
                // what the server sends.
                adapter_gallerypics = new GalleryPicsAdapter(this);
                // The gallery gets the empty adapter before loading. The handler then appends into
                // it, and the first picture to arrive takes the count-of-1 path again.
                galley.setAdapter(adapter_gallerypics);
                iDataMap.clear();
                asyncLoadPicsInAlbum();
            } catch (Exception e) {
                Log.d("sns_chinaface_android", Log.getStackTraceString(e));
            }
        }
    }

    @Override
    public View makeView() {
        // ImageSwitcher calls this for each child view it needs. CENTER_INSIDE shrinks a larger
        // bitmap to fit without enlarging a smaller one, and the view fills the switcher.
        ImageView i = new ImageView(this);
        i.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        i.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        return i;
    }

    private void freeBitmapFromIndex(int end) { // 释放gallery中end之后的缩略图
        Bitmap abitmap;
        // Scans positions end+1 through 999, so thumbnails at position 1000 or beyond are never
        // reached.
        for (int j = end+1; j < 1000; j++) {
            abitmap = ((GalleryPicsAdapter) adapter_gallerypics).getgDataMap().get(j);
            if (abitmap != null) {
                ((GalleryPicsAdapter) adapter_gallerypics).getgDataMap().remove(j);
                abitmap.recycle();
            }
        }
    }
    private void freeLargeBitmapFromIndex(int index) { // 释放iDataMap中index之后的图片
        Bitmap abitmap;
        for (int j = index+1; j < 1000; j++) {
            abitmap = iDataMap.get(j);
            if (abitmap != null) {
                iDataMap.remove(j);
                abitmap.recycle();
            }
        }
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// Dismissing here keeps the loading popup from staying up while the activity is paused.
    	if(loadingwindow != null)
    		loadingwindow.dismiss();
    }
}

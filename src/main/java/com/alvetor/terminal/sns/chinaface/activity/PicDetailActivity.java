/*
 * Shows one album picture with its owner's profile, lets the owner retitle or delete it, and lets
 * any viewer save it to the camera folder or open its comments. onCreate reads picid and
 * picownerid from the intent extras and starts two requests, one for the owner's profile and one
 * for the picture detail. Each request is built with RequestConstructor and run by a CommonParser
 * on a new thread. Its reply comes back to a Handler created on the UI thread, which updates the
 * views. The detail, retitle and delete requests share one progress popup, which is created lazily
 * and dismissed by their handlers and in onPause.
 */
package com.alvetor.terminal.sns.chinaface.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvetor.terminal.sns.chinaface.R;
import com.alvetor.terminal.sns.chinaface.entity.ApplicationConstant;
import com.alvetor.terminal.sns.chinaface.entity.Item;
import com.alvetor.terminal.sns.chinaface.entity.blog.PersonItem;
import com.alvetor.terminal.sns.chinaface.entity.blog.PictureItem;
import com.alvetor.terminal.sns.chinaface.entity.blog.UserItem;
import com.alvetor.terminal.sns.chinaface.network.HttpRequestHandler;
import com.alvetor.terminal.sns.chinaface.network.RequestConstructor;
import com.alvetor.terminal.sns.chinaface.util.ImageHelp;
import com.alvetor.terminal.sns.chinaface.util.UserHelp;
import com.alvetor.terminal.sns.chinaface.util.handler.CommonResultHandler;
import com.alvetor.terminal.sns.chinaface.util.handler.PersonHandler;
import com.alvetor.terminal.sns.chinaface.util.handler.PictureDetailHandler;
import com.alvetor.terminal.sns.chinaface.util.saxparser.CommonParser;
import com.alvetor.terminal.sns.chinaface.view.ProgressLoadingPopupWindow;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class PicDetailActivity extends Activity {
	private Button topback;
	/**
	 * Taken from the application in onCreate; every request except the profile one sends its uid
	 * and auth as myuid and myauth.
	 */
	private UserItem currentLoginUser;
	private HttpRequestHandler httpRequestHandler;
	/**
	 * Set only by the detail reply handler, and only when that reply carries a non-null obj.
	 */
	private PictureItem item;
	private TextView label_detailtitle;
	private ImageView imgview_headphoto;
	private ImageView imgview_picdetail;
	private TextView label_username, label_numcomment, label_imgdesc;
	private Button picdel;
	private Button piccomment;
	private Button imgsave;
	private LinearLayout comments_layout;
	/**
	 * Shared by the detail, retitle and delete requests; whichever runs first creates it.
	 */
	private ProgressLoadingPopupWindow progressWindow;
	// saved params
	private String profileurl, moveaction;
	/**
	 * Read from the extras "picid" and "picownerid"; each stays 0 when its key is absent.
	 */
	private long picid, picownerid;
	private long minCommentid;
	private List<Item> listcomments;
	private static String MOVE_BEFORE = "before";
	private static String MOVE_AFTER = "after";
	private ImageView imgsex;
	private Handler loadCommentsHandler;
	private boolean iscomment=false;
	
	
	/**
	 * Writes the bitmap as a PNG into the camera folder under the given name. Synchronized so two
	 * save taps in a row do not write the same file at once. Every failure path ends in a toast
	 * rather than an exception, except for createNewFile, the canonical path lookups and the close
	 * after a failed flush, which can still throw.
	 */
	private synchronized void savepic(String bitName,Bitmap mBitmap) throws IOException{
		makeCameraDir();
		// Same fixed path that makeCameraDir creates just above.
		File dir = new File("/sdcard/DCIM/Camera");
		File f = new File(dir, bitName);
		// Rejects a name that resolves outside the camera folder. For example "../x.png" resolves
		// to /sdcard/DCIM/x.png, which does not start with "/sdcard/DCIM/Camera/", so the method
		// shows the failure toast and writes nothing.
		if (!f.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
			Toast.makeText(PicDetailActivity.this, getResources().getString(R.string.title_downloadpicfailed),
					Toast.LENGTH_LONG).show();
			return;
		}
		// An existing file of the same name is truncated and overwritten by the stream opened
		// below.
		if (!f.exists()) {
			f.createNewFile();
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			Log.d("sns_chinaface_android", Log.getStackTraceString(e));
		}
		if(fOut==null){
			Toast.makeText(PicDetailActivity.this, getResources().getString(R.string.title_downloadpicfailed),
					Toast.LENGTH_LONG).show();
			return;
		}else{
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		}
		// The success toast appears only after both flush and close succeed.
		try {
			fOut.flush();
			fOut.close();
			Toast.makeText(PicDetailActivity.this, getResources().getString(R.string.title_downloadpicsuccess),
					Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			Toast.makeText(PicDetailActivity.this, getResources().getString(R.string.title_downloadpicfailed),
					Toast.LENGTH_LONG).show();
			Log.d("sns_chinaface_android", Log.getStackTraceString(e));
			fOut.close();
		}
	}
	
	/**
	 * Creates only the last folder of the path if it is missing; the result of mkdir is not
	 * checked.
	 */
	private void makeCameraDir() {
		File f = new File("/sdcard/DCIM/Camera");
		if (!f.exists()) {
			f.mkdir();
		}
	}
	
	/**
	 * Sends a new title for the loaded picture, using the picture's own uid and albumid from item.
	 * It relies on item being non-null, which the title click listener checks. On success only the
	 * label changes; item keeps its old title.
	 */
	private void updatepic(final String title) throws Exception{
		if (this.progressWindow == null)
			this.progressWindow = new ProgressLoadingPopupWindow(this);
		// The popup is anchored on the title label.
		progressWindow.showAtLocation(label_imgdesc);
		CommonResultHandler crh=new CommonResultHandler(new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A server message is toasted whatever the result code.
				if (msg.getData() != null
						&& msg.getData().containsKey("message"))
					Toast.makeText(PicDetailActivity.this,
							msg.getData().getString("message"),
							Toast.LENGTH_LONG).show();
				if(msg.arg1==1){
					label_imgdesc.setText(new StringBuilder(
							getResources().getString(R.string.uploadpictitle))
						.append(title).toString());
				}
				// An arg1 of -1 means the session was rejected: the login data in user.db is
				// cleared and LoginActivity is started, and this activity is not finished.
				if(msg.arg1==-1){
					UserHelp.logout("user.db",
							PicDetailActivity.this, MODE_PRIVATE);
					Intent i=new Intent();
					i.setClass(PicDetailActivity.this, LoginActivity.class);
					PicDetailActivity.this.startActivity(i);
				}
				// Runs for every reply, so the popup closes on failure too.
				progressWindow.dismiss();
			}
		});
		RequestConstructor rc=new RequestConstructor("POST","myapp/cp.php?ac=album&op=editpic");
		rc.setRequestParameter("myuid", ""+currentLoginUser.getUid());
		rc.setRequestParameter("myauth", currentLoginUser.getMyAuth());
		rc.setRequestParameter("picid", ""+item.getPicid());
		rc.setRequestParameter("albumid", ""+item.getAlbumid());
		rc.setRequestParameter("uid", ""+item.getUid());
		rc.setRequestParameter("title",title);
		rc.setRequestParameter("dtype", "editpicsubmit");
		rc.setRequestParameter("subop", "update");
		rc.setRequestParameter("version", "CF_SNS_C201104180");
		CommonParser cp=new CommonParser(rc,crh);
		new Thread(cp).start();
	}
	
	/**
	 * Fetches the picture record for picid and picownerid and fills in the title and image. Until
	 * this reply arrives, item is null, so the save, title and delete actions that use item do
	 * nothing if they run earlier.
	 */
	private void loadPicDetail() throws ParserConfigurationException, SAXException{
		if (this.progressWindow == null){
			this.progressWindow = new ProgressLoadingPopupWindow(this);
		}
		// The popup is anchored on the picture view.
		progressWindow.showAtLocation(imgview_picdetail);
		
		PictureDetailHandler picDetailHandler=new PictureDetailHandler(this,new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.getData() != null
						&& msg.getData().containsKey("message"))
					Toast.makeText(PicDetailActivity.this, msg.getData().getString("message"),
							Toast.LENGTH_LONG).show();
				// A reply without obj leaves item and the views unchanged.
				if (msg.obj != null) {
					item=(PictureItem)msg.obj;
					label_imgdesc.setText(new StringBuilder(
							getResources().getString(R.string.uploadpictitle))
							.append(item.getTitle()).toString());
					// The click listener set in onCreate makes the label clickable. This reply
					// arrives later, so for a viewer who is not the owner the false set here wins
					// and the retitle dialog cannot open.
					if(currentLoginUser.getUid()!=item.getUid())
							label_imgdesc.setClickable(false);
					// The picture is shown only if ImageHelp already has it cached. It is scaled
					// to the view's current width; otherwise the view keeps its layout image.
					if(ImageHelp.checkExistInCache(PicDetailActivity.this, item)){
						try {
							Bitmap bmp=ImageHelp.getScaleImageFromCache(PicDetailActivity.this, item, imgview_picdetail.getWidth());
							imgview_picdetail.setImageBitmap(bmp);
						} catch (Exception e) {
							Log.d("sns_chinaface_android", Log.getStackTraceString(e));
						}
					}
				}
				if(msg.arg1==-1){
					UserHelp.logout("user.db",
							PicDetailActivity.this, MODE_PRIVATE);
					Intent i=new Intent();
					i.setClass(PicDetailActivity.this, LoginActivity.class);
					PicDetailActivity.this.startActivity(i);
				}
				progressWindow.dismiss();
			}
		});
		RequestConstructor rc=new RequestConstructor("POST","myapp/space.php?do=album");
		rc.setRequestParameter("picid", ""+picid);
		rc.setRequestParameter("uid", ""+picownerid);
		rc.setRequestParameter("view", "all");
		rc.setRequestParameter("orderby", "dateline");
		// Requests the picture at the quality chosen in the application settings.
		rc.setRequestParameter("imagequality", ""+((ApplicationConstant)getApplication()).getPictureQuality());
		rc.setRequestParameter("myuid", ""+currentLoginUser.getUid());
		rc.setRequestParameter("myauth", currentLoginUser.getMyAuth());
		rc.setRequestParameter("version", "CF_SNS_C201104180");
		CommonParser parser=new CommonParser(rc,picDetailHandler);
		new Thread(parser).start();
	}
	
	/**
	 * Fetches the owner's profile and fills in the name, head photo and gender icon. Unlike the
	 * other requests it shows no progress popup. Its handler checks the arg1 of -1 logout and obj
	 * separately, so both can act on one reply.
	 */
	private void loadAndUpdateProfile() throws Exception {
		if (this.httpRequestHandler == null) {
			this.httpRequestHandler = new HttpRequestHandler();
		}
		PersonHandler ph = new PersonHandler(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.getData()!=null&&msg.getData().containsKey("message"))
					Toast.makeText(PicDetailActivity.this,
							msg.getData().getString("message"), Toast.LENGTH_LONG)
							.show();
				if (msg.arg1 == -1) {
					UserHelp.logout("user.db",
							PicDetailActivity.this, MODE_PRIVATE);
					Intent i = new Intent();
					i.setClass(PicDetailActivity.this, LoginActivity.class);
					PicDetailActivity.this.startActivity(i);
				}
				if (msg.obj != null) {
					PersonItem person = (PersonItem) msg.obj;
					label_username.setText(person.getUsername());
					try {
						ImageHelp.setHeadPhoto(PicDetailActivity.this,
								person.getHeadpic(), imgview_headphoto);
						// A sex of 1 picks the female icon and 2 the male icon; any other value
						// clears the icon.
						if(person.getSex()==1)
							imgsex.setBackgroundDrawable(getResources()
									.getDrawable(
											R.drawable.gender_female));
						else if(person.getSex()==2)
							imgsex.setBackgroundDrawable(getResources()
									.getDrawable(
											R.drawable.gender_male));
						else
							imgsex.setBackgroundDrawable(null);
					} catch (IOException e) {
						Log.d("sns_chinaface_android", Log.getStackTraceString(e));
					}
				}
			}
		});
		// The profile is requested for the picture owner, not for the viewer.
		CommonParser cp = new CommonParser(initPerson(picownerid), ph);
		new Thread(cp).start();
	}
	
	/**
	 * Builds the profile request for user fuid. The login user is read again from the application
	 * rather than from currentLoginUser, and its uid is sent as both id and myuid.
	 */
	private RequestConstructor initPerson(long fuid) throws Exception {
		UserItem user = ((ApplicationConstant) getApplication())
				.getLoginUser();
		RequestConstructor
				rc = new RequestConstructor("POST",
						"myapp/cp.php?ac=profile&op=getinfo");
		
		rc.setRequestParameter("uid", ""+fuid);
		rc.setRequestParameter("id", ""+user.getUid());
		rc.setRequestParameter("myuid", ""+user.getUid());
		rc.setRequestParameter("myauth", "" + user.getMyAuth());
		rc.setRequestParameter("version", "CF_SNS_C201104180");
		return rc;
	}
	
	/**
	 * Asks the server to delete picid from item's album. It relies on item being non-null, which
	 * the delete click listener checks. Synchronized on the activity like savepic, but the lock
	 * covers only building and starting the request, not the network call on the new thread.
	 */
	private synchronized void delpic() throws Exception{
		if (this.progressWindow == null) {
			this.progressWindow = new ProgressLoadingPopupWindow(this);
		}
		progressWindow.showAtLocation(comments_layout);
		
		CommonResultHandler crp=new CommonResultHandler(new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.getData() != null
						&& msg.getData().containsKey("message"))
					Toast.makeText(PicDetailActivity.this,
							msg.getData().getString("message"),
							Toast.LENGTH_LONG).show();
				if(msg.arg1==1){
					// Result code 2 goes to the activity that started this one, if it asked for a
					// result.
					PicDetailActivity.this.setResult(2);
					PicDetailActivity.this.finish();
				}
				if (msg.arg1 == -1) {
					UserHelp.logout("user.db",
							PicDetailActivity.this, MODE_PRIVATE);
					Intent i = new Intent();
					i.setClass(PicDetailActivity.this, LoginActivity.class);
					PicDetailActivity.this.startActivity(i);
				}
				// Also runs after finish on success, which closes the popup before the window goes
				// away.
				progressWindow.dismiss();
			}
		});
		RequestConstructor rc=new RequestConstructor("POST","myapp/admincp.php?ac=pic");
		rc.setRequestParameter("picid", ""+picid);
		rc.setRequestParameter("dtype", "del");
		rc.setRequestParameter("albumid", ""+item.getAlbumid());
		// Sends the login uid as uid, not picownerid; the delete button is visible only when the
		// two are equal.
		rc.setRequestParameter("uid",""+currentLoginUser.getUid());
		rc.setRequestParameter("myuid", ""+currentLoginUser.getUid());
		rc.setRequestParameter("myauth", currentLoginUser.getMyAuth());
		rc.setRequestParameter("version", "CF_SNS_C201104180");
		CommonParser cp=new CommonParser(rc,crp);
		new Thread(cp).start();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.album_picdetail);
		currentLoginUser = ((ApplicationConstant) this.getApplication())
				.getLoginUser();
		this.moveaction=PicDetailActivity.MOVE_BEFORE;
		Log.d("sns_chinaface_android", "PicDetailActivity on create.");
		this.imgview_headphoto = (ImageView) findViewById(R.id.img_headphoto);
		this.imgview_picdetail=(ImageView) findViewById(R.id.img_picdetail);
		this.label_username = (TextView) findViewById(R.id.label_username);
		this.label_numcomment=(TextView) findViewById(R.id.label_numcomment);
		this.label_imgdesc=(TextView) findViewById(R.id.label_imgdesc);
		this.picdel=(Button) findViewById(R.id.button_delpic);
		this.piccomment=(Button) findViewById(R.id.button_commentpic);
		this.imgsave=(Button) findViewById(R.id.img_picsave);
		this.comments_layout = (LinearLayout) findViewById(R.id.layout_linear_comments);
		this.label_detailtitle=(TextView) findViewById(R.id.label_detailtitle);
		this.topback=(Button) findViewById(R.id.imgbutton_topback);
		this.imgsex=(ImageView) findViewById(R.id.img_sex);
		// init
		this.listcomments=new ArrayList<Item>();
		this.topback.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				PicDetailActivity.this.finish();
			}
		});
		// The extras may be null when the activity is started without any, so each read below
		// checks for that.
		Bundle b=getIntent().getExtras();
		this.label_detailtitle.setText(R.string.title_albumpicdetail);
		this.imgsave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item == null)
					return;
				// Saving needs mounted external storage; otherwise a toast asks for an SD card.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// The bitmap is fetched on a worker thread; the handler saves it on the UI
					// thread, where the toasts are shown.
					final Handler saveHandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							// No bitmap came back, so there is nothing to write.
							if (msg.obj == null) {
								Toast.makeText(PicDetailActivity.this, getResources().getString(R.string.title_downloadpicfailed),
										Toast.LENGTH_LONG).show();
								return;
							}
							try {
								// item's filename becomes the file name, and savepic checks that
								// it stays inside the camera folder.
								savepic(item.getFilename(), (Bitmap) msg.obj);
							} catch (IOException e) {
								Log.d("sns_chinaface_android", Log.getStackTraceString(e));
							}
						}
					};
					new Thread() {
						public void run() {
							// The download runs off the UI thread. Its result, which may be null,
							// is posted to saveHandler as msg.obj.
							saveHandler.obtainMessage(0, UserHelp.getHttpBitmap(item.getPic())).sendToTarget();
						}
					}.start();
				} else {
					Toast.makeText(PicDetailActivity.this, getResources()
							.getString(R.string.title_issuresdcard),
							Toast.LENGTH_LONG).show();
				}
			}
		});
		this.label_imgdesc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (item == null)
					return;
				// Reuses the spcenote layout as a title editor, prefilled with the current title.
				LayoutInflater inflater = (LayoutInflater) PicDetailActivity.this
						.getSystemService(LAYOUT_INFLATER_SERVICE);
				View dialogView = inflater.inflate(R.layout.spcenote, null);
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						PicDetailActivity.this);
				final EditText personnote = (EditText) dialogView
						.findViewById(R.id.edittext_person_note);
				personnote.setText(item.getTitle());
				dialog.setTitle(R.string.picupdatetitle);
				dialog.setView(dialogView);
				// The dialogs returned by create() here and below are discarded. The final show()
				// builds a fresh dialog from the builder with both buttons set.
				dialog.setPositiveButton(R.string.button_confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The title is trimmed, and an empty result is still sent.
								String title=personnote.getText().toString().trim();
								try {
									updatepic(title);
								} catch (Exception e) {
									Log.d("sns_chinaface_android", Log.getStackTraceString(e));
								}
							}
						}).create();
				dialog.setNegativeButton(R.string.button_cancel,
						new AlertDialog.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).create();
				dialog.show();
			}
		});
		// A missing key leaves profileurl null and picid or picownerid 0, and the requests below
		// are then sent with 0.
		if(b!=null){
			if(b.containsKey("user_profile_url"))
				this.profileurl=b.getString("user_profile_url");
		}
		if(b!=null){
			if(b.containsKey("picid"))
				this.picid=b.getLong("picid");
		}
		if(b!=null){
			if(b.containsKey("picownerid"))
				this.picownerid=b.getLong("picownerid");
		}
		// Both requests only start here; their replies are handled later on the UI thread, after
		// the rest of onCreate has wired the buttons. An exception from the profile request also
		// skips loadPicDetail, since both calls share one try.
		try {
			this.loadAndUpdateProfile();
			this.loadPicDetail();
		} catch (Exception e) {
			Log.d("sns_chinaface_android", Log.getStackTraceString(e));
		}
		// The delete button is shown only when the owner id from the extras equals the login uid.
		if(this.picownerid!=this.currentLoginUser.getUid())
			this.picdel.setVisibility(View.GONE);
		this.picdel.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (item == null)
					return;
				AlertDialog.Builder builder=new AlertDialog.Builder(PicDetailActivity.this);
				builder.setTitle(PicDetailActivity.this.getResources().getString(R.string.title_confirmdeletepic));
				builder.setPositiveButton(R.string.recorddel, new AlertDialog.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							delpic();
						} catch (Exception e) {
							Log.d("sns_chinaface_android", Log.getStackTraceString(e));
						}
					}
				});
				builder.setNegativeButton(R.string.recordquit, new AlertDialog.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				builder.show();
			}
		});
		this.piccomment.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent i=new Intent();
				Bundle b=new Bundle();
				// Opens CommentDetailActivity for this picture by id and owner with commenttype
				// "picid". It needs no item, so it works before the detail reply arrives.
				b.putLong("targetid", picid);
				b.putLong("targetownerid", picownerid);
				b.putString("commenttype", "picid");
				i.putExtras(b);
				i.setClass(PicDetailActivity.this, CommentDetailActivity.class);
				PicDetailActivity.this.startActivity(i);
				
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("sns_chinaface_android", "PicDetailActivity on resume.");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Closes the popup if a request is still pending when the activity leaves the foreground.
		if (this.progressWindow != null)
			this.progressWindow.dismiss();
	}

}

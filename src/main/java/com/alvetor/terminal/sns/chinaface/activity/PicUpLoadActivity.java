/*
 * Previews a picture taken from the gallery or the camera, then uploads it with a title typed into
 * a dialog. onCreate reads picpath, uid and source from the extras. A gallery source is parsed as
 * a URI and resolved to a file path; a camera source is already a path. picUpload collects the
 * title and passes the path, the login user and the title to ImageHelp.uploadImage. Replies go to
 * a handler that on arg1 of 1 opens AlbumListActivity and finishes, and on -1 logs out and opens
 * LoginActivity.
 */
package com.alvetor.terminal.sns.chinaface.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.alvetor.terminal.sns.chinaface.R;
import com.alvetor.terminal.sns.chinaface.entity.ApplicationConstant;
import com.alvetor.terminal.sns.chinaface.entity.blog.UserItem;
import com.alvetor.terminal.sns.chinaface.util.ImageHelp;
import com.alvetor.terminal.sns.chinaface.util.UserHelp;
import com.alvetor.terminal.sns.chinaface.view.ProgressLoadingPopupWindow;

public class PicUpLoadActivity extends Activity {
	private ImageView imgpicshow;
	private Button picupload;
	private Button picuploadquit;
	private String url;
	private String tempUrl;
	private long id;
	private ProgressLoadingPopupWindow loadingWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picupload);
		this.imgpicshow = (ImageView) findViewById(R.id.imgview_picshow);
		this.picupload = (Button) findViewById(R.id.button_picupload);
		this.picuploadquit = (Button) findViewById(R.id.button_picuploadquit);
		Bundle b = this.getIntent().getExtras();
		if (b != null) {
			// Both keys must be present; otherwise tempUrl stays null.
			if (b.containsKey("picpath") && b.containsKey("uid")) {
				this.tempUrl = b.getString("picpath");
				this.id = b.getLong("uid");
			}
		}
		// A source that matches neither constant leaves url null and shows no preview, yet the
		// upload button still works.
		if (b != null && b.containsKey("source")) {
			int iSource = b.getInt("source");
			if (iSource == ApplicationConstant.FROM_GALLERY) {
				this.url = ImageHelp.getAbsoluteImagePath(Uri.parse(tempUrl),
						this);
				Bitmap bmp = ImageHelp.getScaleImage(url, 200);
				this.imgpicshow.setImageBitmap(bmp);
			} else if (iSource == ApplicationConstant.FROM_CAMERA) {
				this.url = tempUrl;
				Bitmap bmp=ImageHelp.getScaleImage(url, 200);
				this.imgpicshow.setImageBitmap(bmp);
			}
		}
		
		this.picupload.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				picUpload();
			}
		});
		this.picuploadquit.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				PicUpLoadActivity.this.finish();
			}
		});
	}

	/**
	 * Builds the title dialog. Confirming shows the loading popup, which is created once and
	 * reused on later attempts, and then starts the upload.
	 */
	private void picUpload() {
			LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.spcenote, null);
			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			final EditText personnote = (EditText) view
					.findViewById(R.id.edittext_person_note);
			dialog.setTitle(R.string.pictitle);
			dialog.setView(view);
			dialog.setPositiveButton(R.string.button_confirm,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (PicUpLoadActivity.this.loadingWindow == null) {
								PicUpLoadActivity.this.loadingWindow = new ProgressLoadingPopupWindow(
										PicUpLoadActivity.this);
							}
							PicUpLoadActivity.this.loadingWindow
									.showAtLocation(PicUpLoadActivity.this.imgpicshow);
							// The title is trimmed, and an empty title is still uploaded.
							String pictitle = personnote.getText()
									.toString().trim();
							Handler pichandler = new Handler() {
								@Override
								public void handleMessage(Message msg) {
									super.handleMessage(msg);
									if (msg.getData() != null
											&& msg.getData().containsKey(
													"message"))
										Toast.makeText(
												PicUpLoadActivity.this,
												msg.getData().getString(
														"message"),
												Toast.LENGTH_LONG).show();
									if (msg.arg1 == 1) {
										Intent i= new Intent();
										i.setClass(PicUpLoadActivity.this, AlbumListActivity.class);
										PicUpLoadActivity.this.startActivity(i);
										PicUpLoadActivity.this.finish();
									}
									if (msg.arg1 == -1) {
										UserHelp.logout(
												"user.db",
												PicUpLoadActivity.this,
												MODE_PRIVATE);
										Intent i = new Intent();
										i.setClass(PicUpLoadActivity.this,
												LoginActivity.class);
										PicUpLoadActivity.this
												.startActivity(i);
									}
									// Runs for every reply, so the popup also closes on failure.
									PicUpLoadActivity.this.loadingWindow
											.dismiss();
								}
							};
							UserItem user= ((ApplicationConstant)getApplication()).getLoginUser();
							try {
								ImageHelp.uploadImage(url, pichandler,
										user, pictitle);
							} catch (Exception e) {
								Log.d("sns_chinaface_android", Log.getStackTraceString(e));
								// A failed start reaches the handler as a failure, which closes the
								// loading popup.
								pichandler.sendEmptyMessage(0);
							}
						}
					}).create();
			// The dialogs returned by create() are discarded; show() builds the one that appears,
			// with both buttons.
			dialog.setNegativeButton(R.string.button_cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();
			dialog.show();
	}
}

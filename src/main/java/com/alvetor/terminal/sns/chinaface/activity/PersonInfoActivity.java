/*
 * Shows and edits the logged-in user's profile: real name, birth date, introduction and head
 * picture. On creation it posts a profile request on a background thread. The reply reaches a
 * Handler on the UI thread, which fills the views and keeps the returned PersonItem as the
 * baseline. Edits made through the name dialog, the date picker or a gallery or camera picture
 * change only fields and views. Nothing is sent until the save button compares them with that
 * baseline and starts a head-picture upload, a profile update, or both, each on its own thread.
 * Each reply handler shows any server message, logs out and opens LoginActivity when arg1 is -1,
 * and dismisses the shared loading window.
 */
package com.alvetor.terminal.sns.chinaface.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvetor.terminal.sns.chinaface.R;
import com.alvetor.terminal.sns.chinaface.entity.ApplicationConstant;
import com.alvetor.terminal.sns.chinaface.entity.blog.PersonItem;
import com.alvetor.terminal.sns.chinaface.entity.blog.UserItem;
import com.alvetor.terminal.sns.chinaface.network.RequestConstructor;
import com.alvetor.terminal.sns.chinaface.util.ImageHelp;
import com.alvetor.terminal.sns.chinaface.util.UserHelp;
import com.alvetor.terminal.sns.chinaface.util.handler.CommonResultHandler;
import com.alvetor.terminal.sns.chinaface.util.handler.PersonHandler;
import com.alvetor.terminal.sns.chinaface.util.saxparser.CommonParser;
import com.alvetor.terminal.sns.chinaface.view.PopWindow;
import com.alvetor.terminal.sns.chinaface.view.ProgressLoadingPopupWindow;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Locale;

/**
 * 用户信息界面，用于使用者查看个人资料，上传相册图片头像，编写个人信息
 * 
 */
public class PersonInfoActivity extends Activity implements View.OnClickListener {

	/**
	 * 显示个人头像
	 */
	private ImageView imagepersonhead;
	/**
	 * 显示个人姓名
	 */
	private TextView lpersonsignchange;
	/**
	 * 界面标题
	 */
	private TextView lpersoninfotitle;
	/**
	 * 人名
	 */
	private String sign;
	/**
	 * 个人详细介绍
	 */
	private EditText epersondetailschange;
	/**
	 * 个人详细
	 */
	private String details;

	/**
	 * 上传个人基本资料
	 */
	private Button personinfosave;

	/**
	 * 后退按钮
	 */
	private Button personback;
	/**
	 * 右箭头
	 */
	private Button personrightsign;
	/**
	 * 选择头像的弹出窗口
	 */
	private PopWindow popwindow;

	/**
	 * Path of the head picture. It is set to the loaded headpic, replaced by the path of a gallery
	 * or camera pick in onActivityResult, and compared with person's headpic on save to decide
	 * whether to upload.
	 */
	private String imgUri = "";
	/**
	 * 选择时间
	 */
	private LinearLayout linearpersondate;
	/**
	 * 生日符号
	 */
	private Button personborthsign;
	/**
	 * Row around the name label; a click on it follows the same rule as a click on the label
	 * itself.
	 */
	private RelativeLayout relative_personinfo_name;
	/**
	 * Used only to give the date picker the current year when no birth year is known.
	 */
	private Calendar calendar;
	/**
	 * Birth date parts, where 0 means unset. The month is 0-based (0 is January), the same way the
	 * loaded value and DatePicker use it, and is shown with 1 added. These are the values
	 * updatepersoninfo sends.
	 */
	private int day;
	private int month;
	private int year;
	/**
	 * 重新选择一个时间
	 */
	private String birthday = "";
	/**
	 * 用户生日（包括年月日）
	 */
	private String borth = "";
	/**
	 * 显示选择的日期
	 */
	private TextView lpersoninfoborth;
	/**
	 * 个人信息
	 */
	private PersonItem person;
	/**
	 * Created lazily and shared by the profile load, the profile save and the head upload; each
	 * reply handler dismisses it, as does onPause.
	 */
	private ProgressLoadingPopupWindow loadingwindow;
	/**
	 * Set true once a name is confirmed in the dialog or a profile save succeeds. While false, a
	 * non-empty loaded name cannot be reopened for editing.
	 */
	private boolean isupdate = false;
	private boolean isclick = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personinfo);
		imagepersonhead = (ImageView) findViewById(R.id.imageswitch_personhead_change);
		lpersonsignchange = (TextView) findViewById(R.id.label_personsign_change);
		lpersoninfotitle = (TextView) findViewById(R.id.label_personinfo_title);
		lpersoninfoborth = (TextView) findViewById(R.id.label_personborth);
		relative_personinfo_name = (RelativeLayout) findViewById(R.id.relative_personinfo_name);
		personback = (Button) findViewById(R.id.button_person_back);
		personrightsign = (Button) findViewById(R.id.button_person_rightsign);
		personinfosave = (Button) findViewById(R.id.button_personinfo_save);
		personborthsign = (Button) findViewById(R.id.button_person_borthsign);
		linearpersondate = (LinearLayout) findViewById(R.id.linear_persondatechange);
		epersondetailschange = (EditText) findViewById(R.id.edittext_persondetails_change);
		if (lpersonsignchange.getText().toString() != null
				&& lpersonsignchange.getText().toString() == "") {
			lpersonsignchange.setHint("请点击设置你的真实姓名");
			lpersonsignchange.setOnClickListener(this);
			relative_personinfo_name.setOnClickListener(this);
		}
		personback.setOnClickListener(this);
		personrightsign.setOnClickListener(this);
		personinfosave.setOnClickListener(this);
		personborthsign.setOnClickListener(this);
		linearpersondate.setOnClickListener(this);
		imagepersonhead.setOnClickListener(this);
		calendar = Calendar.getInstance(Locale.CHINA);
		// The load starts last, after every view it fills has been found and the calendar is ready
		// for the date picker.
		personInfo();
	}

	/**
	 * Shows the loading window and fetches the profile with a CommonParser on a new thread. The
	 * Handler is created here on the UI thread, so the reply is handled on that thread and may
	 * touch views. Only onCreate calls this, so borth is still empty when the reply builds it.
	 */
	private void personInfo() {
		if (loadingwindow == null) {
			loadingwindow = new ProgressLoadingPopupWindow(this);
		}
		loadingwindow.showAtLocation(personback);
		PersonHandler ph = new PersonHandler(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				if (msg.getData() != null
						&& msg.getData().containsKey("message")) {
					Toast.makeText(PersonInfoActivity.this,
							msg.getData().getString("message"),
							Toast.LENGTH_LONG).show();
				}

				// arg1 of -1 ends the session: the stored login in user.db is cleared and
				// LoginActivity is started, while this activity itself is not finished.
				if (msg.arg1 == -1) {
					UserHelp.logout("user.db", PersonInfoActivity.this, MODE_PRIVATE);

					Intent intent = new Intent();
					intent.setClass(PersonInfoActivity.this,
							LoginActivity.class);
					PersonInfoActivity.this.startActivity(intent);
				}
				// A null obj means nothing was loaded, so person stays null and the save button
				// does nothing.
				if (msg.obj != null) {
					// This object is the baseline that save compares the name, intro and head
					// picture against.
					person = (PersonItem) msg.obj;
					try {
						ImageHelp.setHeadPhoto(PersonInfoActivity.this, person
								.getHeadpic(), imagepersonhead);
						imgUri = person.getHeadpic();
					} catch (IOException e) {
						Log.d("sns_chinaface_android", Log
								.getStackTraceString(e));
					}
					lpersonsignchange.setText(person.getName());
					sign = person.getName();
					details = person.getIntro();
					epersondetailschange.setText(person.getIntro());
					Editable etable = epersondetailschange.getText();
					// Moves the cursor after the loaded intro so typing continues at its end.
					if (etable.length() > 1) {
						Selection.setSelection(etable, etable.length());

					}

					// Builds the shown date from its nonzero parts only. For year 1990, month 3
					// and day 5 the text is 1990年4月5日, because month and 1 are added as integers
					// before the string is joined. A month of 0 is January and is skipped here;
					// the check below adds it back, so 1990, 0, 5 gives 1990年1月5日.
					if (person.getBirthyear() != 0) {
						borth += person.getBirthyear() + "年";
						year = person.getBirthyear();
					}

					if (person.getBirthmonth() != 0) {
						borth += person.getBirthmonth() + 1 + "月";
						month = person.getBirthmonth();
					}
					// This reads the field month, which stays 0 unless a nonzero month was loaded
					// above.
					if (year != 0 && month == 0) {
						borth += "1月";
					}
					if (person.getBirthday() != 0) {
						borth += person.getBirthday() + "日";
						day = person.getBirthday();
					}

					lpersoninfoborth.setText(borth);
				}
				// Dismissed on every reply, whether or not a profile came back.
				loadingwindow.dismiss();
			}
		});

		try {
			// Any failure while building or starting the request is only logged.
			CommonParser cp = new CommonParser(initPersonInfo(), ph);
			new Thread(cp).start();
		} catch (Exception e) {
			Log.d("sns_chinaface_android", Log.getStackTraceString(e));
		}
	}

	/**
	 * 用户操作
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_person_back:
			Log.d("sns_chinaface_android", "person is back");
			finish();
			break;
		case R.id.button_personinfo_save:
			// Nothing is loaded yet to compare with, so there is nothing to save.
			if (person == null) {
				break;
			}
			Log.d("sns_chinaface_android", "person info save is start");
			// The trimmed text is what gets compared with the loaded intro.
			details = epersondetailschange.getText().toString().trim();
			Log.d("sns_chinaface_android", "sign:" + sign);
			Log.d("sns_chinaface_android", "details:" + details);
			Log.d("sns_chinaface_android", "uri:" + imgUri);

			// Null becomes empty so the equals comparisons below and the request parameters get a
			// string.
			if (sign == null) {
				sign = "";
			}
			if (details == null) {
				details = "";
			}
			// A changed picture path starts the upload first; a failure there is only logged and
			// does not stop the profile check below.
			if (!imgUri.equals(person.getHeadpic())) {

				try {
					updatehead(imgUri);

				} catch (Exception e) {
					Log
							.d("sns_chinaface_android", Log
									.getStackTraceString(e));
				}

			}
			// birthday stays empty until the picker is confirmed, so the date alone triggers a
			// save only when a date was picked and its text differs from borth. Example: loaded
			// 1990, 0, 5 gives borth 1990年1月5日; picking that same date gives an equal birthday, so
			// no request is sent unless the name or intro changed. Both requests may be in flight
			// at once, sharing one loading window.
			if ((!borth.equals(birthday) && !birthday.equals(""))
					|| !sign.equals(person.getName())
					|| !details.equals(person.getIntro())) {

				try {
					updatepersoninfo();
				} catch (Exception e) {
					Log
							.d("sns_chinaface_android", Log
									.getStackTraceString(e));
				}

			}

			break;
		case R.id.imageswitch_personhead_change:
		case R.id.button_person_rightsign:
			Log.d("sns_chinaface_android", "person head change is start");
			// Opens the picture chooser anchored on the arrow button, passing it a destination
			// file name from ImageHelp.
			lpersoninfotitle.setText(getResources().getString(
					R.string.personinfotitlech));
			popwindow = new PopWindow(
					findViewById(R.id.button_person_rightsign), this,
					ImageHelp.initDestImageFilename(this));
			break;
		case R.id.relative_personinfo_name:
			// A non-empty loaded name shows a notice instead of the dialog. An empty name, or one
			// already set through the dialog in this activity, can be edited.
			if (sign != null && !sign.equals("") && !isupdate) {
				Toast
						.makeText(this,
								getResources().getString(
										R.string.title_updatepersonname),
								Toast.LENGTH_LONG).show();
			} else {
				updatename();
			}
			break;

		// Same rule as for the name row above.
		case R.id.label_personsign_change:
			Log.d("sns_chinaface_android", "person sign change is start");
			if (sign != null && !sign.equals("") && !isupdate) {
				Toast
						.makeText(this,
								getResources().getString(
										R.string.title_updatepersonname),
								Toast.LENGTH_LONG).show();
			} else {
				updatename();
			}
			break;

		case R.id.linear_persondatechange:
		case R.id.button_person_borthsign:
			choosedate();
			break;
		}
	}

	/**
	 * Opens a dialog prefilled with the current name. Confirm only changes sign, the label and
	 * isupdate; nothing is sent until save. An empty field shows a hint and leaves the name as it
	 * was, and cancel only closes the dialog.
	 */
	private void updatename() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.spcenote, null);
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		final EditText personname = (EditText) view
				.findViewById(R.id.edittext_person_note);
		personname.setText(sign);

		dialog.setTitle(R.string.label_editpersoninfo_name);
		dialog.setView(view);

		// 消息确定
		dialog.setPositiveButton(R.string.button_confirm,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {

						if (TextUtils.isEmpty(personname.getText())) {
							Toast.makeText(PersonInfoActivity.this,
									R.string.hint_noinput_personinfoname,
									Toast.LENGTH_LONG).show();
						} else {
							isupdate = true;
							 sign=personname.getText().toString().trim();
							lpersonsignchange.setText(personname.getText()
									.toString().trim());
						}
					}
				}).create();

		dialog.setNegativeButton(R.string.button_cancel,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {

					}
				}).create();

		dialog.show();
	}

	private void choosedate() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.choosedate, null);
		final DatePicker date = (DatePicker) view.findViewById(R.id.date);
		// A zero year means none was loaded or picked, so the picker starts at the current year; a
		// zero day starts at 1 because the picker has no day 0. Month 0 is already January.
		// Only the confirm button copies the picked date into year, month and day, so cancelling
		// leaves the birthday as it was.
		date.init(year == 0 ? calendar.get(Calendar.YEAR) : year, month, day == 0 ? 1 : day, null);
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("日期选择");
		dialog.setView(view);

		// 消息确定
		dialog.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {
						// Example: picking 12 June 1990 stores year 1990, month 5 and day 12, and
						// shows 1990年6月12日, since DatePicker months are 0-based. birthday keeps
						// the picked text so save can compare it with borth.
						year = date.getYear();
						month = date.getMonth();
						day = date.getDayOfMonth();
						birthday = year + "年" + (month + 1) + "月" + day + "日";
						lpersoninfoborth.setText(birthday);
					}
				}).create();

		dialog.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface arg0, int arg1) {

					}
				}).create();

		dialog.show();
	}

	/**
	 * Posts the whole profile form to the profile endpoint on a new thread; fields not edited on
	 * this screen are sent as empty strings or as "0" inside tags. When the reply carries an
	 * object, person takes the sent values, so a second save with no new edits sends nothing.
	 * isupdate also becomes true, which keeps the name editable.
	 */
	public synchronized void updatepersoninfo() throws Exception {
		if (loadingwindow == null) {
			loadingwindow = new ProgressLoadingPopupWindow(this);
		}
		loadingwindow.showAtLocation(epersondetailschange);
		PersonHandler ph = new PersonHandler(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				if (msg.getData() != null
						&& msg.getData().containsKey("message")) {
					Toast.makeText(PersonInfoActivity.this,
							msg.getData().getString("message"),
							Toast.LENGTH_LONG).show();
				}

				if (msg.arg1 == -1) {
					UserHelp.logout("user.db", PersonInfoActivity.this, MODE_PRIVATE);

					Intent intent = new Intent();
					intent.setClass(PersonInfoActivity.this,
							LoginActivity.class);
					PersonInfoActivity.this.startActivity(intent);
				}

				if (msg.obj != null) {

					isupdate = true;
					// The values copied are the fields as they are when the reply arrives.
					person.setIntro(details);
					person.setUsername(sign);
					person.setName(sign);
					// These fields are the loaded birth date, or the one confirmed in the picker.
					person.setBirthday(day);
					person.setBirthmonth(month);
					person.setBirthyear(year);
				}
				loadingwindow.dismiss();
			}
		});
		UserItem user = ((ApplicationConstant) getApplication()).getLoginUser();
		StringBuilder stringbuilder = new StringBuilder();
		RequestConstructor rc = new RequestConstructor("POST",
				"myapp/cp.php?ac=profile");

		rc.setRequestParameter("name", sign);
		rc.setRequestParameter("sex", "");
		rc.setRequestParameter("marry", "");

		// friend is a run of URL-encoded tag pairs, each wrapping 0; the first part is
		// %3Cmarry%3E0%3C%2Fmarry%3E.
		stringbuilder.append(URLEncoder.encode("<marry>", "utf-8"));
		stringbuilder.append("0");
		stringbuilder.append(URLEncoder.encode("</marry>", "utf-8"));

		stringbuilder.append(URLEncoder.encode("<birth>", "utf-8"));
		stringbuilder.append("0");
		stringbuilder.append(URLEncoder.encode("</birth>", "utf-8"));

		stringbuilder.append(URLEncoder.encode("<blood>", "utf-8"));
		stringbuilder.append("0");
		stringbuilder.append(URLEncoder.encode("</blood>", "utf-8"));

		stringbuilder.append(URLEncoder.encode("<birthcity>", "utf-8"));
		stringbuilder.append("0");
		stringbuilder.append(URLEncoder.encode("</birthcity>", "utf-8"));

		stringbuilder.append(URLEncoder.encode("<residecity>", "utf-8"));
		stringbuilder.append("0");
		stringbuilder.append(URLEncoder.encode("</residecity>", "utf-8"));

		rc.setRequestParameter("friend", stringbuilder.toString());
		// Emptying the builder lets the next parameter reuse it from the start.
		stringbuilder.setLength(0);

		// The date goes as plain numbers with the month still 0-based, and as zeros when no date
		// is known.
		rc.setRequestParameter("birthyear", year + "");
		rc.setRequestParameter("birthmonth", month + "");
		rc.setRequestParameter("birthday", day + "");
		rc.setRequestParameter("blood", "");
		rc.setRequestParameter("birthprovince", "");
		rc.setRequestParameter("birthcity", "");
		rc.setRequestParameter("resideprovince", "");
		rc.setRequestParameter("residecity", "");

		rc.setRequestParameter("profilesubmit", "true");

		// The intro is read again from the edit box, trimmed, and placed between URL-encoded intro
		// tags; only the tags are encoded here.
		stringbuilder.append(URLEncoder.encode("<intro>", "utf-8"));
		stringbuilder.append(epersondetailschange.getText().toString().trim());
		stringbuilder.append(URLEncoder.encode("</intro>", "utf-8"));

		rc.setRequestParameter("info", stringbuilder.toString());
		stringbuilder.setLength(0);

		stringbuilder.append(URLEncoder.encode("<intro>", "utf-8"));
		stringbuilder.append("0");
		stringbuilder.append(URLEncoder.encode("</intro>", "utf-8"));

		rc.setRequestParameter("info_friend", stringbuilder.toString());
		stringbuilder.setLength(0);

		// Identity comes from the logged-in user kept by the application object.
		rc.setRequestParameter("myuid", user.getUid() + "");
		rc.setRequestParameter("myauth", user.getMyAuth());
		rc.setRequestParameter("version", "CF_SNS_C201104180");
		CommonParser cp = new CommonParser(rc, ph);
		new Thread(cp).start();

	}

	/**
	 * Handles a picture chosen for the head. It records the file path in imgUri and shows a scaled
	 * preview; the upload waits for save. The gallery branch checks only that data is present. The
	 * camera branch needs RESULT_OK. Any other request code leaves the picture unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap bmp = null;

		// 0: 从相册选择, 2: 拍照
		if (requestCode == ApplicationConstant.FROM_GALLERY && null != data) {

			imgUri = ImageHelp.getAbsoluteImagePath(Uri.parse(data.getData()
					.toString()), this);
			bmp = ImageHelp.getScaleImage(ImageHelp.getAbsoluteImagePath(data
					.getData(), this), 60);
		} else if (requestCode == ApplicationConstant.FROM_CAMERA && resultCode == RESULT_OK) {

			SharedPreferences sharedPreferences = getSharedPreferences(
					"img_url", MODE_PRIVATE);
			// The path of the camera picture is read back from the img_url preferences; it is
			// empty when nothing was stored under imgurl.
			imgUri = sharedPreferences.getString("imgurl", "");

			bmp = ImageHelp.getScaleImage(imgUri, 60);
		}
		// The preview changes only when a bitmap was produced.
		if (bmp != null) {
			imagepersonhead.setImageBitmap(bmp);
		}
	}

	/**
	 * Builds the getinfo request for the logged-in user. Its uid is sent as uid, id and myuid, so
	 * the profile fetched is the user's own, along with myauth and the client version.
	 */
	private RequestConstructor initPersonInfo() throws Exception {
		UserItem user = ((ApplicationConstant) getApplication()).getLoginUser();

		RequestConstructor rc = new RequestConstructor("POST",
				"myapp/cp.php?ac=profile&op=getinfo");
		rc.setRequestParameter("uid", user.getUid() + "");
		rc.setRequestParameter("id", user.getUid() + "");
		rc.setRequestParameter("myuid", user.getUid() + "");
		rc.setRequestParameter("myauth", user.getMyAuth() + "");
		rc.setRequestParameter("version", "CF_SNS_C201104180");
		return rc;
	}

	/**
	 * Uploads the file at uri as raw bytes to the avatar endpoint on a new thread, with uid,
	 * myuid, myauth and version in the query string. A reply with arg1 of 1 marks success:
	 * person's headpic takes imgUri so the next save does not upload again, and the application
	 * cache is cleared.
	 */
	private synchronized void updatehead(String uri) throws Exception {
		if (loadingwindow == null) {
			loadingwindow = new ProgressLoadingPopupWindow(this);
		}
		loadingwindow.showAtLocation(epersondetailschange);
		CommonResultHandler crh = new CommonResultHandler(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				if (msg.getData() != null
						&& msg.getData().containsKey("message")) {
					Toast.makeText(PersonInfoActivity.this,
							msg.getData().getString("message"),
							Toast.LENGTH_LONG).show();
				}

				if (msg.arg1 == 1) {
					person.setHeadpic(imgUri);
					((ApplicationConstant) getApplicationContext()).clearCache();
				}
				if (msg.arg1 == -1) {
					UserHelp.logout("user.db", PersonInfoActivity.this, MODE_PRIVATE);
					Intent intent = new Intent();
					intent.setClass(PersonInfoActivity.this,
							LoginActivity.class);
					PersonInfoActivity.this.startActivity(intent);
				}
				loadingwindow.dismiss();
			}
		});

		File imgfile = new File(uri);
		// A missing file ends the upload here with a notice and no request.
		if (!imgfile.exists()) {
			loadingwindow.dismiss();
			Toast.makeText(this, "pic not exists!", Toast.LENGTH_LONG).show();
			return;
		}
		String filename = imgfile.getName();
		Log.d("sns_chinaface_android", "upload file name:" + filename);
		long filesize = imgfile.length();
		Log.d("sns_chinaface_android", "upload file size:" + filesize);
		// A file longer than an int can index is not sent, since the buffer is an int-sized array.
		if (filesize > Integer.MAX_VALUE) {
			return;
		}
		byte[] filebuf = new byte[(int) filesize];
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(imgfile);
		} catch (FileNotFoundException e) {
			Log.d("sns_chinaface_android", Log.getStackTraceString(e));
		}
		if (fis != null) {
			try {
				fis.read(filebuf, 0, filebuf.length);
			} catch (IOException e) {
				Log.d("sns_chinaface_android", Log.getStackTraceString(e));
			} finally {
				try {
					fis.close();
				} catch (IOException e) {
					Log.d("sns_chinaface_android", Log.getStackTraceString(e));
				}
			}
		}
		UserItem user = ((ApplicationConstant) getApplication()).getLoginUser();
		// Each query value is URL-encoded; a uid of 42 gives ?uid=42&myuid=42 before myauth and
		// version.
		StringBuilder suburl = new StringBuilder();
		suburl.append("ucenter/avatar/avatarupload.php");
		suburl.append("?uid=");
		suburl.append(URLEncoder.encode(user.getUid() + "", "utf-8"));
		suburl.append("&myuid=");
		suburl.append(URLEncoder.encode(user.getUid() + "", "utf-8"));
		suburl.append("&myauth=");
		suburl.append(URLEncoder.encode(user.getMyAuth(), "utf-8"));
		suburl.append("&version=");
		suburl.append(URLEncoder.encode("CF_SNS_C201104180", "utf-8"));
		RequestConstructor rc = new RequestConstructor("POST",
				suburl.toString());
		// The request body is the file bytes, sent as a binary stream with the head-change flag
		// set on the request.
		rc.setFilebuf(filebuf);
		rc.setBinaryStream(true);
		rc.setHeadChangeOp(true);
		CommonParser cp = new CommonParser(rc, crh);
		new Thread(cp).start();

	}

	/**
	 * Dismisses the loading window so it is not left showing while the activity is paused; a reply
	 * that arrives later calls dismiss again.
	 */
	protected void onPause() {
		super.onPause();
		if (loadingwindow != null) {
			loadingwindow.dismiss();
		}
	}

}

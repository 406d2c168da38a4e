/*
 * Shows one diary as a list row, reusing the home_listitem layout. Each constructor inflates it
 * and hides all four picture slots. updateView fills in the head photo, name, date and subject
 * from a DiaryListItem, and shows picture slot 1 only when the item has a picture. A
 * DiaryItemOnClickListener made per call is attached to the row's views. On a click it opens the
 * person page, the new-comment screen or the diary detail, switching on the view id.
 */
package com.alvetor.terminal.sns.chinaface.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetor.terminal.sns.chinaface.R;
import com.alvetor.terminal.sns.chinaface.activity.DiaryActivity;
import com.alvetor.terminal.sns.chinaface.activity.DiaryDetailActivity;
import com.alvetor.terminal.sns.chinaface.activity.NewRecordActivity;
import com.alvetor.terminal.sns.chinaface.activity.PersonActivity;
import com.alvetor.terminal.sns.chinaface.entity.ApplicationConstant;
import com.alvetor.terminal.sns.chinaface.entity.Item;
import com.alvetor.terminal.sns.chinaface.entity.blog.DiaryListItem;
import com.alvetor.terminal.sns.chinaface.util.CalenderHelp;
import com.alvetor.terminal.sns.chinaface.util.ImageHelp;

import java.io.IOException;
import java.text.ParseException;

/**
 * Customized view as listitem.
 * 
 */
public class DiaryListView extends RelativeLayout {

	// comment type passed on when replying.
	private String type;

	private BaseAdapter adapter;

	private Context context;
	/**
	 * message content. such as: 我发布了新鲜事。
	 */
	TextView label_action;

	/**
	 * In this context, it means the total pics in an album.
	 */
	TextView label_totalpicsinalbum;

	/**
	 * It should be named head photo.
	 */
	ImageView img_headphoto;

	/**
	 * username.
	 */
	TextView label_username;

	/**
	 * personal sign/words.
	 */
	TextView label_emotion;

	/**
	 * operation time.
	 */
	TextView label_dateline;

	/**
	 * feedback button.
	 */
	Button button_feedback;

	/**
	 * album picture 1.
	 */
	ImageView img_album_pic1;

	/**
	 * album picture 2.
	 */
	ImageView img_album_pic2;

	/**
	 * album picture 3.
	 */
	ImageView img_album_pic3;

	/**
	 * album picture 4.
	 */
	ImageView img_album_pic4;

	TextView label_selectablename;

	/**
	 * Only this constructor sets type and adapter. The other constructors leave type null, and
	 * that null then goes into the "commenttype" extra when replying.
	 */
	public DiaryListView(Context context, BaseAdapter adapter, String type) {
		super(context);
		this.adapter = adapter;
		this.context = context;
		this.type = type;

		initialize();
	}
	
	/**
	 * Constructor.
	 * 
	 * @param context
	 * @param attrs
	 */
	public DiaryListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		initialize();
	}
	
	public DiaryListView(Context context, AttributeSet attrs, Activity parent) {

		super(context, attrs);

		this.context = context;
		initialize();
	}
	

	/**
	 * Inflates the listitem layout and looks up its views.
	 */
	private void initialize() {

		// add listitem layout.
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and then attached with addView, so the layout root's layout_
		// attributes are not applied.
		View view = layoutInflater.inflate(R.layout.home_listitem, null);
		
		label_action = (TextView) view.findViewById(R.id.label_action);
		label_totalpicsinalbum = (TextView) view.findViewById(R.id.label_totalpicsinalbum);
		img_headphoto = (ImageView) view.findViewById(R.id.img_headphoto);
		label_username = (TextView) view.findViewById(R.id.label_username);
		label_emotion = (TextView) view.findViewById(R.id.label_emotion);
		label_dateline = (TextView) view.findViewById(R.id.label_dateline);
		button_feedback = (Button) view.findViewById(R.id.button_feedback);
		
		img_album_pic1 = (ImageView) view.findViewById(R.id.img_album_pic1);
		// All four slots start hidden. updateView only ever shows slot 1 again; slots 2 to 4 stay
		// hidden.
		img_album_pic1.setVisibility(View.GONE);
		img_album_pic2 = (ImageView) view.findViewById(R.id.img_album_pic2);
		img_album_pic2.setVisibility(View.GONE);
		img_album_pic3 = (ImageView)view.findViewById(R.id.img_album_pic3);
		img_album_pic3.setVisibility(View.GONE);
		img_album_pic4 = (ImageView)view.findViewById(R.id.img_album_pic4);
		img_album_pic4.setVisibility(View.GONE);

		this.addView(view);
	}
	
	public void updateView(Item item) throws IOException, ParseException {
		DiaryListItem diarylistitem = (DiaryListItem) item;
		
		DiaryItemOnClickListener listener = new DiaryItemOnClickListener(diarylistitem, context);
		
		// head photo.
		ImageHelp.setHeadPhoto(context, diarylistitem.getHeadpic(), img_headphoto);
		// username.
		int []size = ((ApplicationConstant)context.getApplicationContext()).getSize();
		
		label_username.setTextSize(size[0]);
		label_username.setText(diarylistitem.getUsername());
		label_dateline.setText(CalenderHelp.getFormattedDateline(diarylistitem.getDateline()));
		label_action.setTextSize(size[1]);
		label_action.setText(diarylistitem.getSubject());
		
		// on click listener.
		label_action.setOnClickListener(listener);
		img_headphoto.setOnClickListener(listener);
		label_username.setOnClickListener(listener);
		// The reply button gets the listener but its visibility is never changed here, so it shows
		// or hides as the layout declares.
		button_feedback.setOnClickListener(listener);
		
		// A nonzero picflag means the item has a picture to show in slot 1.
		if (diarylistitem.getPicflag() != 0) {
			ImageHelp.setImage(context, diarylistitem.getPic(), img_album_pic1);
			img_album_pic1.setVisibility(View.VISIBLE);
			// The listener is attached only when a picture is shown; a tap opens the diary, as the
			// text does.
			img_album_pic1.setOnClickListener(listener);
		} else {
			img_album_pic1.setVisibility(View.GONE);
		}
	}

	/**
	 * 
	 * Class about each item button clicking listener.
	 *
	 */
	public class DiaryItemOnClickListener implements OnClickListener {
		
		private DiaryListItem item;
		private Context context;
		
		public DiaryItemOnClickListener(DiaryListItem item, Context context) {
			this.item = item;
			this.context = context;
		}
		
		@Override
		public void onClick(View v) {
			v.requestFocus();
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The head photo and the name both open the person page. The reply button opens
			// NewRecordActivity as OP_BLOGCOMMENT, with this view's type as commenttype. Picture 1
			// and the subject text both open the diary detail.
			switch (v.getId()) {
			case R.id.img_headphoto:
			case R.id.label_username:
				bundle.putLong("uid", item.getUid());
				bundle.putString("username", item.getUsername());
				intent.putExtras(bundle);
				intent.setClass(context, PersonActivity.class);
				context.startActivity(intent);
				break;
			case R.id.button_feedback:
				intent.setClass(context, NewRecordActivity.class);
				bundle.putInt("recordtype", ApplicationConstant.OP_BLOGCOMMENT);
				bundle.putLong("targetid", item.getBlogid());
				bundle.putLong("targetownerid", item.getUid());
				bundle.putString("commenttype", type);
				intent.putExtras(bundle);
				context.startActivity(intent);
				break;
			case R.id.img_album_pic1:
			case R.id.label_action:
				bundle.putLong("diaryid", item.getBlogid());
				bundle.putLong("diaryownerid", item.getUid());
				intent.putExtras(bundle);
				intent.setClass(context, DiaryDetailActivity.class);
				// When hosted in a DiaryActivity, the detail screen is started with request code 8
				// so that activity receives a result. Other hosts start it plainly.
				if (context instanceof DiaryActivity) {
					((DiaryActivity)context).startActivityForResult(intent, 8);
				} else {
					context.startActivity(intent);
				}
				break;
			default:
				break;
			}
		}
	}
}

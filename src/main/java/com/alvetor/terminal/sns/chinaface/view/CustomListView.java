/*
 * Shows one feed entry as a list row: each constructor inflates home_listitem into this
 * RelativeLayout and keeps references to its views, and updateView then fills them from a
 * FeedItem. updateView picks which of the four picture slots appear, sets the head photo, name
 * line, date and text sizes, and builds the text and reply button from the item's style. One
 * FeedItemOnClickListener, made per updateView call, goes on the text, head photo and picture
 * slots, and also on the reply button for blog items. On a click it switches on the view id and
 * starts the diary, picture, person or new-record screen, passing the item's ids in a Bundle.
 */
package com.alvetor.terminal.sns.chinaface.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvetor.terminal.sns.chinaface.R;
import com.alvetor.terminal.sns.chinaface.activity.DiaryDetailActivity;
import com.alvetor.terminal.sns.chinaface.activity.NewRecordActivity;
import com.alvetor.terminal.sns.chinaface.activity.PersonActivity;
import com.alvetor.terminal.sns.chinaface.activity.PicDetailActivity;
import com.alvetor.terminal.sns.chinaface.entity.ApplicationConstant;
import com.alvetor.terminal.sns.chinaface.entity.Item;
import com.alvetor.terminal.sns.chinaface.entity.blog.FeedItem;
import com.alvetor.terminal.sns.chinaface.entity.blog.FeedItem.Action;
import com.alvetor.terminal.sns.chinaface.entity.blog.FeedItem.Content;
import com.alvetor.terminal.sns.chinaface.entity.blog.FeedItem.Subject;
import com.alvetor.terminal.sns.chinaface.util.CalenderHelp;
import com.alvetor.terminal.sns.chinaface.util.ImageHelp;

import java.io.IOException;
import java.text.ParseException;
import java.util.List;

/**
 * Customized view as listitem.
 * 
 */

public class CustomListView extends RelativeLayout {

	/**
	 * Used for inflation, image loading, the app-wide text sizes and starting activities. Its
	 * getApplicationContext() must be an ApplicationConstant, or the cast in updateView fails.
	 */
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
	 * Type of feed item. "comment" for post pic or diary "blog" for post diary.
	 */
	private static String COMMENT_TAG = "comment";
	private static String ALBUM_TAG = "album";
	private static String BLOG_TAG = "blog";
	
	public CustomListView(Context context) {
		super(context);
		this.context = context;
		initialize();
	}

	/**
	 * Constructor.
	 * 
	 * @param context
	 * @param attrs
	 */
	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initialize();
	}
	
	public CustomListView(Context context, AttributeSet attrs, Activity parent) {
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
		// Inflated without a parent, so the layout_ attributes on the layout's root are not
		// applied. addView below then attaches the tree with default params.
		View view = layoutInflater.inflate(R.layout.home_listitem, null);
		
		label_action = (TextView) view.findViewById(R.id.label_action);
		label_totalpicsinalbum = (TextView) view.findViewById(R.id.label_totalpicsinalbum);
		img_headphoto = (ImageView) view.findViewById(R.id.img_headphoto);
		label_username = (TextView) view.findViewById(R.id.label_username);
		label_emotion = (TextView) view.findViewById(R.id.label_emotion);
		label_dateline = (TextView) view.findViewById(R.id.label_dateline);
		button_feedback = (Button) view.findViewById(R.id.button_feedback);
		
		img_album_pic1 = (ImageView) view.findViewById(R.id.img_album_pic1);
		img_album_pic2 = (ImageView) view.findViewById(R.id.img_album_pic2);
		img_album_pic3 = (ImageView)view.findViewById(R.id.img_album_pic3);
		img_album_pic4 = (ImageView)view.findViewById(R.id.img_album_pic4);

		// The fields above point into this inflated tree, so it must be attached for them to
		// appear on screen.
		this.addView(view);
	}
	
	public void updateView(Item item) throws IOException, ParseException {
		// size[0] sets the username text size and size[1] the action text size, so the array needs
		// at least two entries.
		int []size = ((ApplicationConstant)context.getApplicationContext()).getSize();
		
		FeedItem feeditem = (FeedItem)item;
		final Subject subject = feeditem.getSubject();
		// A fresh listener is bound to this item each call. Setting it on the views replaces any
		// listener from an earlier call, so clicks always act on the item last shown.
		FeedItemOnClickListener clickListener = new FeedItemOnClickListener(feeditem, context);
		
		// image action 1-4.
		if (feeditem.getImg_link_1().getAction() != null) {
			img_album_pic1.setVisibility(View.VISIBLE);
			ImageHelp.setImage(context, feeditem.getImg_link_1().getAction().getImage(), img_album_pic1);
		} else {
			img_album_pic1.setVisibility(View.GONE);
		}
		if (feeditem.getImg_link_2().getAction() != null) {
			img_album_pic2.setVisibility(View.VISIBLE);
			ImageHelp.setImage(context, feeditem.getImg_link_2().getAction().getImage(), img_album_pic2);
		} else {
			img_album_pic2.setVisibility(View.GONE);
		}
		if (feeditem.getImg_link_3().getAction() != null) {
			img_album_pic3.setVisibility(View.VISIBLE);
			ImageHelp.setImage(context, feeditem.getImg_link_3().getAction().getImage(), img_album_pic3);
		} else {
			img_album_pic3.setVisibility(View.GONE);
		}
		if (feeditem.getImg_link_4().getAction() != null) {
			img_album_pic4.setVisibility(View.VISIBLE);
			ImageHelp.setImage(context, feeditem.getImg_link_4().getAction().getImage(), img_album_pic4);
		} else {
			img_album_pic4.setVisibility(View.GONE);
		}
		
		// head photo.
		ImageHelp.setHeadPhoto(context, feeditem.getUser_img_url(), img_headphoto);
		// username.
		label_username.setTextSize(size[0]);
		label_action.setTextSize(size[1]);
		
		// The name line shows the subject's first message, not a user name field.
		label_username.setText(subject.getFirstMessage());
		label_dateline.setText(CalenderHelp.getFormattedDateline(feeditem.getDateline()));
		
		/*******************************************************************************************/
		/************* Listener of label_action. *************/
		label_action.setOnClickListener(clickListener);
		img_headphoto.setOnClickListener(clickListener);
		img_album_pic1.setOnClickListener(clickListener);
		img_album_pic2.setOnClickListener(clickListener);
		img_album_pic3.setOnClickListener(clickListener);
		img_album_pic4.setOnClickListener(clickListener);
		
		/*******************************************************************************************/
		/************* Listener of "REPLY" button. *************/
		if (feeditem.getStyle().equalsIgnoreCase(BLOG_TAG)) {
			Content content = feeditem.getContent();
			// Requires at least two messages in the content; with fewer, get throws.
			String actualcontent = content.getListMessages().get(0) + "\n" + content.getListMessages().get(1);
			// For example, a 25-character string becomes its first 20 characters plus "......", 26
			// characters in all.
			if (actualcontent.length() > 20) {
				actualcontent = actualcontent.substring(0, 20) + "......";
			}
			label_action.setText(actualcontent);
			button_feedback.setVisibility(View.VISIBLE);
			button_feedback.setOnClickListener(clickListener);
		} else {
			if (feeditem.getStyle().equalsIgnoreCase(COMMENT_TAG)) {
				String actualContent = "";
				Content content = feeditem.getContent();
				for (int i = 0; i < content.getListMessages().size(); i++) {
					// Each message is followed by a newline, so ["a", "b"] gives "a\nb\n", with a
					// trailing newline.
					actualContent += content.getListMessages().get(i) + "\n";
				}
				label_action.setText(actualContent);
				button_feedback.setVisibility(View.GONE);
			} else {
				label_action.setText("");
				button_feedback.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 
	 * Class about each item button clicking listener.
	 *
	 */
	public class FeedItemOnClickListener implements OnClickListener {
		
		/**
		 * The item and context are fixed when the listener is made; onClick reads everything from
		 * them.
		 */
		private FeedItem item;
		private Context context;
		
		public FeedItemOnClickListener(FeedItem item, Context context) {
			this.item = item;
			this.context = context;
		}
		
		@Override
		public void onClick(View v) {
			// Moves focus to the tapped view before any activity starts.
			v.requestFocus();
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The same listener sits on several views, so the view id selects the target screen.
			// Ids not listed fall to default and do nothing.
			switch (v.getId()) {
			case R.id.label_action:
				// For blogs the diary comes from the content's first action. A null action shows a
				// toast instead of opening anything.
				if (item.getStyle().equalsIgnoreCase(BLOG_TAG)) {
					// diary.
					Action actionTemp = item.getContent().getFirstAction();
					if (actionTemp != null) {
						String url = actionTemp.getUrl();
						bundle.putString("diaryurl", url);
						
						bundle.putLong("diaryid", actionTemp.getId());
						bundle.putLong("diaryownerid", actionTemp.getUid());
						intent.putExtras(bundle);
						intent.setClass(context, DiaryDetailActivity.class);
						context.startActivity(intent);
					} else {
						Toast.makeText(context, "数据异常", Toast.LENGTH_LONG).show();
					}
				} else if (item.getStyle().equalsIgnoreCase(COMMENT_TAG)) {
					// album pic.
					// diary.
					List<Action> list_feeditem_actions = item.getSubject().getListActions();
					// Two subject actions mean the second one is a diary to open. One action means
					// a picture, opened from image link 1. Any other count opens nothing.
					if (list_feeditem_actions.size() == 2) {
						// diary.
						Action secondaction = item.getSubject().getSecondAction();
						String url = secondaction.getUrl();
						bundle.putString("diaryurl", url);
						bundle.putLong("diaryid", secondaction.getId());
						bundle.putLong("diaryownerid", secondaction.getUid());
						intent.putExtras(bundle);
						intent.setClass(context, DiaryDetailActivity.class);
						context.startActivity(intent);
					}
					if (list_feeditem_actions.size() == 1) {
						// pic.
						bundle.putLong("picid", item.getImg_link_1().getAction().getPicid());
						bundle.putLong("picownerid", item.getImg_link_1().getAction().getUid());
						bundle.putString("user_profile_url", item.getSubject().getFirstAction().getUrl());
						intent.setClass(context, PicDetailActivity.class);
						intent.putExtras(bundle);
						context.startActivity(intent);
					}
				}
				break;
			case R.id.button_feedback:
				// The button is only made visible for blog items, and the target is the content's
				// first action. The comment is always sent as OP_BLOGCOMMENT with commenttype
				// "blogid".
				Action action_reply = item.getContent().getFirstAction();
				if (action_reply == null) {
					Toast.makeText(context, "数据异常", Toast.LENGTH_LONG).show();
					break;
				}
				bundle.putInt("recordtype", ApplicationConstant.OP_BLOGCOMMENT);//从主页传递过去，只能是评论日记
				bundle.putLong("targetid", action_reply.getId());
				bundle.putLong("targetownerid", action_reply.getUid());
				bundle.putString("commenttype", "blogid");
				intent.putExtras(bundle);
				intent.setClass(context, NewRecordActivity.class);
				context.startActivity(intent);
				break;
			case R.id.img_album_pic1:
				// For blogs every picture slot opens the same diary as the text, taken from the
				// content's first action. For other styles the slot opens its own picture, with
				// the profile URL taken from the subject's first action.
				if (item.getStyle().equalsIgnoreCase(BLOG_TAG)) {
					// diary.
					String url = item.getContent().getFirstAction().getUrl();
					bundle.putString("diaryurl", url);
					Action contentaction = item.getContent().getFirstAction();
					bundle.putLong("diaryid", contentaction.getId());
					bundle.putLong("diaryownerid", contentaction.getUid());
					intent.putExtras(bundle);
					intent.setClass(context, DiaryDetailActivity.class);
					context.startActivity(intent);
				} else {
					// pic.
					bundle.putLong("picid", item.getImg_link_1().getAction().getPicid());
					bundle.putLong("picownerid", item.getImg_link_1().getAction().getUid());
					bundle.putString("user_profile_url", item.getSubject().getFirstAction().getUrl());
					intent.setClass(context, PicDetailActivity.class);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
				break;
			case R.id.img_album_pic2:
				// Same as slot 1, but the picture ids come from image link 2.
				if (item.getStyle().equalsIgnoreCase(BLOG_TAG)) {
					// diary.
					String url = item.getContent().getFirstAction().getUrl();
					bundle.putString("diaryurl", url);
					Action contentaction = item.getContent().getFirstAction();
					bundle.putLong("diaryid", contentaction.getId());
					bundle.putLong("diaryownerid", contentaction.getUid());
					intent.putExtras(bundle);
					intent.setClass(context, DiaryDetailActivity.class);
					context.startActivity(intent);
				} else {
					// pic.
					bundle.putLong("picid", item.getImg_link_2().getAction().getPicid());
					bundle.putLong("picownerid", item.getImg_link_2().getAction().getUid());
					bundle.putString("user_profile_url", item.getSubject().getFirstAction().getUrl());
					intent.setClass(context, PicDetailActivity.class);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
				break;
			case R.id.img_album_pic3:
				// Same as slot 1, but the picture ids come from image link 3.
				if (item.getStyle().equalsIgnoreCase(BLOG_TAG)) {
					// diary.
					String url = item.getContent().getFirstAction().getUrl();
					bundle.putString("diaryurl", url);
					Action contentaction = item.getContent().getFirstAction();
					bundle.putLong("diaryid", contentaction.getId());
					bundle.putLong("diaryownerid", contentaction.getUid());
					intent.putExtras(bundle);
					intent.setClass(context, DiaryDetailActivity.class);
					context.startActivity(intent);
				} else {
					// pic.
					bundle.putLong("picid", item.getImg_link_3().getAction().getPicid());
					bundle.putLong("picownerid", item.getImg_link_3().getAction().getUid());
					bundle.putString("user_profile_url", item.getSubject().getFirstAction().getUrl());
					intent.setClass(context, PicDetailActivity.class);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
				break;
			case R.id.img_album_pic4:
				// Same as slot 1, but the picture ids come from image link 4.
				if (item.getStyle().equalsIgnoreCase(BLOG_TAG)) {
					// diary.
					String url = item.getContent().getFirstAction().getUrl();
					bundle.putString("diaryurl", url);
					Action contentaction = item.getContent().getFirstAction();
					bundle.putLong("diaryid", contentaction.getId());
					bundle.putLong("diaryownerid", contentaction.getUid());
					intent.putExtras(bundle);
					intent.setClass(context, DiaryDetailActivity.class);
					context.startActivity(intent);
				} else {
					// pic.
					bundle.putLong("picid", item.getImg_link_4().getAction().getPicid());
					bundle.putLong("picownerid", item.getImg_link_4().getAction().getUid());
					bundle.putString("user_profile_url", item.getSubject().getFirstAction().getUrl());
					intent.setClass(context, PicDetailActivity.class);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}
				break;
			case R.id.img_headphoto:
				// The user id and profile URL both come from the subject's first action. get(0)
				// and getFirstAction are both used here to reach it.
				bundle.putLong("uid", item.getSubject().getListActions().get(0).getUid());
				bundle.putString("username", item.getUsername());
				bundle.putString("request_profile_url", item.getSubject().getFirstAction().getUrl());
				intent.putExtras(bundle);
				intent.setClass(context, PersonActivity.class);
				context.startActivity(intent);
				break;
			default:
				break;
			}
		}
	}
}

/*
 * One row of a friend list: it shows a friend's head photo, name and a shortened note, and opens
 * PersonActivity when the photo or name is tapped. The constructors inflate
 * R.layout.friend_listitem into this layout, and updateView must then be called with a Friend to
 * fill the row and attach a click listener that captures that friend.
 */
package com.alvetor.terminal.sns.chinaface.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetor.terminal.sns.chinaface.R;
import com.alvetor.terminal.sns.chinaface.activity.PersonActivity;
import com.alvetor.terminal.sns.chinaface.entity.ApplicationConstant;
import com.alvetor.terminal.sns.chinaface.entity.blog.FriendItem;
import com.alvetor.terminal.sns.chinaface.entity.blog.UserItem;
import com.alvetor.terminal.sns.chinaface.util.ImageHelp;

import java.io.IOException;

public class FriendListView extends RelativeLayout {

	private Context context;

	private ImageView img_headphoto;

	private TextView label_friendname;

	private TextView label_emotion;

	private FriendItem.Friend friend;

	/**
	 * Only the value "function_search" changes behaviour; the AttributeSet constructor leaves it
	 * null, so rows built that way never show the login name.
	 */
	private String type;

	public FriendItem.Friend getFriend() {
		return friend;
	}

	public FriendListView(Context context, String type) {
		super(context);
		this.context = context;
		this.type = type;
		initialize();
	}

	public FriendListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initialize();
	}

	private void initialize() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.friend_listitem, null);
		img_headphoto = (ImageView) view.findViewById(R.id.img_headphoto);
		label_friendname = (TextView) view.findViewById(R.id.label_friendname);
		label_emotion = (TextView) view.findViewById(R.id.label_emotion);
		this.addView(view);
	}

	public void updateView(FriendItem.Friend myfriend) throws IOException {
		friend = myfriend;
		ApplicationConstant ac = (ApplicationConstant) context
				.getApplicationContext();
		// The name's text size comes from element 0 of the app-wide size array held by
		// ApplicationConstant.
		int[] size = ac.getSize();
		label_friendname.setTextSize(size[0]);
		String name = myfriend.getUsername();
		// add login name
		if ("function_search".equals(type)) {
			// In search results the login name is appended when it is non-empty and differs from
			// the display name; for example, name Ann with login ann01 shows as Ann(ann01).
			if (myfriend.getLoginname() != null
					&& !myfriend.getLoginname().equals("")
					&& !name.equals(myfriend.getLoginname())) {
				name += "(" + myfriend.getLoginname() + ")";
			}
		}
		label_friendname.setText(name);
		String message = myfriend.getSpacenote();
		// Notes longer than 20 characters are cut to their first 20 plus five dots, so a
		// 25-character note is still shown as 25 characters; a null note leaves the label empty.
		if (message != null && !message.equals("") && message.length() > 20) {
			message = message.substring(0, 20) + ".....";
		}
		label_emotion.setText(message);
		// set head photo
		ImageHelp.setHeadPhoto(context, myfriend.getHeadpic(), img_headphoto);
		// add click listener
		FriendListClistener flc = new FriendListClistener(context, myfriend);
		label_friendname.setOnClickListener(flc);
		img_headphoto.setOnClickListener(flc);
	}

	/**
	 * updateView makes a new listener on each call, so a reused row always opens the friend it
	 * currently shows.
	 */
	private class FriendListClistener implements OnClickListener {

		private Context context;

		private FriendItem.Friend friend;

		public FriendListClistener(Context context, FriendItem.Friend friend) {
			this.context = context;
			this.friend = friend;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_headphoto:
			case R.id.label_friendname:
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				ApplicationConstant ac = (ApplicationConstant) context
						.getApplicationContext();
				UserItem user = ac.getLoginUser();
				// If the friend is the logged-in user, PersonActivity opens with no uid extra;
				// otherwise the friend's fuid is passed under the key "uid".
				if (user.getUid() == friend.getFuid()) {
					// jump to my person
					intent.setClass(context, PersonActivity.class);
					context.startActivity(intent);
				} else {
					bundle.putLong("uid", friend.getFuid());
					intent.putExtras(bundle);
					intent.setClass(context, PersonActivity.class);
					context.startActivity(intent);
				}
				break;
			}
		}

	}

}

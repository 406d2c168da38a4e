/*
 * One comment row in a list. It inflates comment_listitem, sizes its text from the
 * application-wide size array, and on updateView fills the author, message and time and loads the
 * head photo. A single click listener per update either opens the author's space or starts a
 * reply, and the reply is started for a result when the row lives in CommentDetailActivity.
 */
package com.alvetor.terminal.sns.chinaface.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvetor.terminal.sns.chinaface.R;
import com.alvetor.terminal.sns.chinaface.activity.CommentDetailActivity;
import com.alvetor.terminal.sns.chinaface.activity.NewRecordActivity;
import com.alvetor.terminal.sns.chinaface.activity.PersonActivity;
import com.alvetor.terminal.sns.chinaface.entity.ApplicationConstant;
import com.alvetor.terminal.sns.chinaface.entity.Item;
import com.alvetor.terminal.sns.chinaface.entity.blog.CommentItem;
import com.alvetor.terminal.sns.chinaface.util.CalenderHelp;
import com.alvetor.terminal.sns.chinaface.util.ImageHelp;

import java.io.IOException;
import java.text.ParseException;

public class CommentListView extends RelativeLayout {
	TextView label_username;
	ImageView imgview_headphoto;
	TextView label_content;
	TextView label_dateline;
	private BaseAdapter adapter;
	private String type;
	Button button_commentResponse;

	private Context context;

	public CommentListView(Context context,AttributeSet attrs, Activity activity) {
		super(context, attrs);
		this.context = context;
		initialize();
	}

	private void initialize() {
		 // The application context must be an ApplicationConstant, and its size array needs at
		 // least two entries: index 0 sizes the username and index 1 sizes the comment text.
		 int [] size = ((ApplicationConstant) context.getApplicationContext()).getSize();
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = li.inflate(R.layout.comment_listitem, null);
		label_username = (TextView) view.findViewById(R.id.label_username);
		label_username.setTextSize(size[0]);
		label_content = (TextView) view.findViewById(R.id.label_comment);
		label_content.setTextSize(size[1]);
		label_dateline = (TextView) view.findViewById(R.id.label_dateline);
		imgview_headphoto = (ImageView) view.findViewById(R.id.img_headphoto);
		button_commentResponse = (Button)view.findViewById(R.id.comment_response);
		this.addView(view);
	}

	/**
	 * Only this constructor sets adapter and type. With the other two constructors type stays
	 * null, so replies from CommentDetailActivity carry a null commenttype.
	 */
	public CommentListView(Context context, BaseAdapter adapter,String type) {
		super(context);
		this.context = context;
		this.adapter = adapter;
		this.type = type;
		initialize();
	}

	public CommentListView(Context context,AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initialize();
	}
	
	
	/**
	 * Replaced on every updateView, so when a row is reused its three click targets point at the
	 * newest comment.
	 */
	private CommentOnClickListener clickListener;
	
    /**
     * comment must be a CommentItem, or the cast throws ClassCastException.
     */
    public void updateView(Item comment) throws IOException, ParseException {
    	final CommentItem commentItem = (CommentItem)comment;
    	clickListener = new CommentOnClickListener(context,commentItem);
    	
    	label_username.setText(commentItem.getAuthor());//设置名称
    	label_content.setText(commentItem.getMessage());
    	label_username.setOnClickListener(clickListener);
    	imgview_headphoto.setOnClickListener(clickListener);
    	button_commentResponse.setOnClickListener(clickListener);

		/**转化时间*/
		try {
					// Date formatting and head-photo loading share one try, so if formatting
					// throws, the photo is not loaded. The exception is only logged and never
					// reaches the caller.
					label_dateline.setText(CalenderHelp
							.getFormattedDateline(commentItem.getDateline()));
					/**下载头像*/
					ImageHelp.setHeadPhoto(context, commentItem.getHeadpic(),imgview_headphoto);
				} catch (Exception e) {
					Log.d("sns_chinaface_android", Log
							.getStackTraceString(e));
				}
		
	}
    /**点击用户名、头像或回复按钮后的跳转*/
    public class CommentOnClickListener implements  OnClickListener{
    	 /**
    	  * Holds the context given to this listener, which updateView supplies from the row.
    	  */
    	 private Context context;
    	 private CommentItem item;
		public CommentOnClickListener(Context context, CommentItem item) {
			super();
			this.context = context;
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			// Logs the author id on every click, reply clicks included.
			Log.d("sns_chinaface_android","Go to user space:"+item.getAuthorid());
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			// The head photo and username share one branch by falling through.
			switch(v.getId()){
				case R.id.img_headphoto:
				case R.id.label_username://进入用户空间
					// PersonActivity receives the author's id under "uid" and the author's name
					// under "username".
					bundle.putLong("uid", item.getAuthorid());
					bundle.putString("username", item.getAuthor());
					intent.putExtras(bundle);
			        intent.setClass(context, PersonActivity.class);
			        context.startActivity(intent);
					break;
				case R.id.comment_response://回复
					bundle.putInt("recordtype", ApplicationConstant.OP_BLOGCOMMENT); // 新建的是回复 
					bundle.putLong("targetid", item.getId());// 回复的blog的id
					bundle.putLong("targetownerid", item.getUid());// 被回复blog的创建人
					bundle.putString("dUserName",item.getAuthor());
					intent.setClass(context, NewRecordActivity.class);	
					
					//对回复的不同页面进行不同的定位的分类
					if(context instanceof CommentDetailActivity){
						// type is the enclosing row's field. In CommentDetailActivity the reply
						// carries it as commenttype and starts with request code 2, so the result
						// returns to that activity.
						bundle.putString("commenttype", type);
						intent.putExtras(bundle);
						((CommentDetailActivity)context).startActivityForResult(intent,2);		
					}else{
					// Outside CommentDetailActivity the reply starts without commenttype and no
					// result is expected.
					intent.putExtras(bundle);						
					context.startActivity(intent);
					}
					
					break;
				default:break;
			}
		}
    }
}

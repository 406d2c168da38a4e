/*
 * Renders one record row, and a type string changes how the row behaves. "call" adds the recall
 * prefix to the text, "person" and "friend" make the message open RecordCallListActivity, and
 * delete is offered only for "person" and "call". The call button opens a popup over the row with
 * recall, delete and quit actions. Delete asks for confirmation and then calls delrecord, which
 * posts the request on a background thread. Its handler then removes the item from the shared list
 * and refreshes the adapter.
 */
package com.alvetor.terminal.sns.chinaface.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvetor.terminal.sns.chinaface.R;
import com.alvetor.terminal.sns.chinaface.activity.PersonActivity;
import com.alvetor.terminal.sns.chinaface.activity.RecordCallListActivity;
import com.alvetor.terminal.sns.chinaface.activity.RecordReplayActivity;
import com.alvetor.terminal.sns.chinaface.adapter.RecordAdapter;
import com.alvetor.terminal.sns.chinaface.entity.ApplicationConstant;
import com.alvetor.terminal.sns.chinaface.entity.Item;
import com.alvetor.terminal.sns.chinaface.entity.blog.RecordItem;
import com.alvetor.terminal.sns.chinaface.entity.blog.UserItem;
import com.alvetor.terminal.sns.chinaface.network.RequestConstructor;
import com.alvetor.terminal.sns.chinaface.util.CalenderHelp;
import com.alvetor.terminal.sns.chinaface.util.ImageHelp;
import com.alvetor.terminal.sns.chinaface.util.handler.CommonResultHandler;
import com.alvetor.terminal.sns.chinaface.util.saxparser.CommonParser;

import java.io.IOException;
import java.text.ParseException;
import java.util.List;

public class RecordListView extends LinearLayout {
	/**
	 * Holds the action popup's layout; it is inflated again on each updateview, so its buttons are
	 * always wired to the current item.
	 */
	private View headwindow;
	private View view;
	private Context context;
	/**
	 * Created on each call-button click and dismissed by the quit, delete and recall buttons.
	 */
	private PopupWindow popupWindow;
	private TextView label_username;
	private TextView recordmessage;
	private ImageView recordhead;
	private String type;
	private TextView recordtime;
	private Button recordcall;
	private Button recordrecall;
	private Button recorddel;
	private Button recordquit;

	public RecordListView(Context context, String type) {
		super(context);
		this.context = context;
		this.type = type;
		initrecord();
	}

	@SuppressWarnings("deprecation")
	private void initrecord() {
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		view = layoutInflater.inflate(R.layout.record_listitem, null);

		label_username = (TextView) view.findViewById(R.id.label_username);
		recordmessage = (TextView) view.findViewById(R.id.label_recordmessage);
		recordhead = (ImageView) view.findViewById(R.id.img_recordhead);
		recordtime = (TextView) view.findViewById(R.id.label_recordtime);
		recordcall = (Button) view.findViewById(R.id.button_record_call);

		this.addView(view);
	}

	public void updateview(final RecordItem recorditem,
			final RecordAdapter adapter, final List<Item> list)
			throws IOException {
		headwindow = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.recordcall, null);

		label_username.setText(recorditem.getUsername());
		String msg = "";
		// For example, type "call" with message "hi" shows the recall_msg string, a tab, and then
		// "hi".
		if (type.equals("call")) {
			msg += this.getResources().getString(R.string.recall_msg) + "\t";
		}
		msg += recorditem.getMessage();

		recordmessage.setText(msg);

		int[] size = ((ApplicationConstant) context.getApplicationContext())
				.getSize();
		label_username.setTextSize(size[0]);
		recordmessage.setTextSize(size[1]);

		try {
			recordtime.setText(CalenderHelp.getFormattedDateline(recorditem
					.getDateline()));
		} catch (ParseException e) {
			Log.d("sns_chinaface_android", Log.getStackTraceString(e));
		}

		ImageHelp.setHeadPhoto(context, recorditem.getHeadpic(), recordhead);

		recordhead.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();

				bundle.putLong("uid", recorditem.getUid());
				intent.putExtras(bundle);
				intent.setClass(context, PersonActivity.class);
				context.startActivity(intent);
			}
		});
		label_username.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();

				bundle.putLong("uid", recorditem.getUid());
				intent.putExtras(bundle);
				intent.setClass(context, PersonActivity.class);
				context.startActivity(intent);
			}
		});

		recordcall.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sized when clicked, because the row's measured size is only known after layout.
				// The popup is as wide as the row and 10 px shorter, and it sits 5 px below the
				// row's top, leaving a 5 px strip above and below.
				popupWindow = new PopupWindow(headwindow, view.getWidth(),
						(view.getHeight() - 10));

				final int[] location = new int[2];
				view.getLocationOnScreen(location);

				popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0],
						location[1] + 5);

			}
		});

		recordrecall = (Button) headwindow
				.findViewById(R.id.button_record_recall);
		recorddel = (Button) headwindow.findViewById(R.id.button_record_del);
		recordquit = (Button) headwindow.findViewById(R.id.button_record_quit);

		recordquit.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				popupWindow.dismiss();
			}
		});

		// Matches "person" exactly, or "friend" in any letter case.
		if (type.equals("person") || type.equalsIgnoreCase("friend")) {
			recordmessage.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();

					bundle.putLong("uid", recorditem.getUid());
					bundle.putLong("doid", recorditem.getDoid());
					intent.putExtras(bundle);
					intent.setClass(context, RecordCallListActivity.class);
					context.startActivity(intent);
				}
			});
		}
		
		if (type.equals("person") || type.equals("call")) {
			// This casts the context to Activity, so the row must be built inside an Activity. For
			// "call", delete is hidden unless the logged-in user is the record's touserid; for
			// example, touserid 5 with login uid 7 hides it. For "person", delete is always wired.
			if (recorditem.getTouserid() != ((ApplicationConstant) ((Activity) context)
					.getApplication()).getLoginUser().getUid()
					&& type.equals("call")) {
				recorddel.setVisibility(View.GONE);
			} else {
				recorddel.setOnClickListener(new OnClickListener() {
					public void onClick(View arg0) {
						AlertDialog.Builder b = new AlertDialog.Builder(context);
						b.setTitle(RecordListView.this.getResources()
								.getString(R.string.title_confirmdeleterecord));
						b.setPositiveButton(R.string.button_confirm,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										try {
											delrecord(recorditem.getId(),
													recorditem.getDoid(),
													adapter, list, recorditem,
													recorditem.getTouserid());
										} catch (Exception e) {
											Log.d("sns_chinaface_android",
													Log.getStackTraceString(e));
										}
									}
								});
						b.setNegativeButton(R.string.button_cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
									}
								});
						b.show();
						// The popup closes as soon as the confirm dialog appears, before the user
						// answers it.
						popupWindow.dismiss();
					}
				});
			}
		} else {
			recorddel.setVisibility(View.GONE);
		}

		recordrecall.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(context, RecordReplayActivity.class);
				Bundle bundle = new Bundle();
				bundle.putLong("doid", recorditem.getDoid());
				// RecordReplayActivity receives doid and id, and also blogusername for "call"
				// rows.
				bundle.putLong("id", recorditem.getId());

				if (type.equals("call")) {
					bundle.putString("blogusername", recorditem.getUsername());
				}
				intent.putExtras(bundle);
				context.startActivity(intent);
				popupWindow.dismiss();
			}
		});

	}

	/**
	 * Sends a delete for the record's doid, with the reply's id and touserid.
	 */
	private void delrecord(long id, long doid, final RecordAdapter adapter,
			final List<Item> list, final RecordItem recorditem, long touserid) throws Exception {
		// The handler is created on the thread running the confirm click, so it runs on the UI
		// thread and can change the list and adapter.
		CommonResultHandler crh = new CommonResultHandler(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg != null) {
					// This does not inspect arg1 or the message data. It removes the first list
					// entry that is this exact object, compared by reference, then stops.
					for (int i = 0; i < list.size(); i++) {
						if (recorditem == list.get(i)) {
							list.remove(i);
							break;
						}
					}
					// The same list is handed back to the adapter before it is told to redraw.
					adapter.setDatas(list);
					adapter.notifyDataSetChanged();
				}
			}
		});

		final UserItem user = ((ApplicationConstant) ((Activity) context)
				.getApplication()).getLoginUser();

		// This posts a delete against the doing endpoint, sending the record's doid, id and
		// touserid with the logged-in user's uid and auth.
		RequestConstructor rc = new RequestConstructor("POST",
				"myapp/cp.php?ac=doing");
		rc.setRequestParameter("doid", doid + "");
		rc.setRequestParameter("id", id + "");
		rc.setRequestParameter("touserid", touserid + "");
		rc.setRequestParameter("op", "delete");
		rc.setRequestParameter("myuid", user.getUid() + "");
		rc.setRequestParameter("myauth", user.getMyAuth());
		rc.setRequestParameter("version", "CF_SNS_C201104180");

		CommonParser cp = new CommonParser(rc, crh);
		// The request runs on a new thread, and its result reaches crh.
		new Thread(cp).start();

	}

}

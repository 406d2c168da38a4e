/*
 * Renders one private-message row and handles the actions a user can take on it. The constructor
 * inflates the row layout once, and updateView fills it from an item, so a recycled row can be
 * rebound to a new message. Tapping the avatar or the sender name opens PersonActivity with the
 * sender's uid. The response button opens a dialog whose buttons all share one
 * DialogButtonOnClickListener bound to the current item. Reply opens NewRecordActivity, and delete
 * posts a request on a background thread while the shared loadingWindow is shown. The result
 * handler then removes the item from the adapter.
 */
package com.alvetor.terminal.sns.chinaface.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alvetor.terminal.sns.chinaface.R;
import com.alvetor.terminal.sns.chinaface.activity.LoginActivity;
import com.alvetor.terminal.sns.chinaface.activity.MessageActivity;
import com.alvetor.terminal.sns.chinaface.activity.NewRecordActivity;
import com.alvetor.terminal.sns.chinaface.activity.PersonActivity;
import com.alvetor.terminal.sns.chinaface.activity.PrivateMessageDetailActivity;
import com.alvetor.terminal.sns.chinaface.adapter.PrivateMessageListAdapter;
import com.alvetor.terminal.sns.chinaface.entity.ApplicationConstant;
import com.alvetor.terminal.sns.chinaface.entity.Item;
import com.alvetor.terminal.sns.chinaface.entity.blog.PrivateMessageItem;
import com.alvetor.terminal.sns.chinaface.entity.blog.UserItem;
import com.alvetor.terminal.sns.chinaface.network.RequestConstructor;
import com.alvetor.terminal.sns.chinaface.util.CalenderHelp;
import com.alvetor.terminal.sns.chinaface.util.ImageHelp;
import com.alvetor.terminal.sns.chinaface.util.UserHelp;
import com.alvetor.terminal.sns.chinaface.util.handler.CommonResultHandler;
import com.alvetor.terminal.sns.chinaface.util.saxparser.CommonParser;

import java.io.IOException;
import java.text.ParseException;

public class PrivateMessageListView extends LinearLayout {

	private Context context;

	/**
	 * Rebuilt on every updateView call, so the dialog always acts on the item most recently bound
	 * to this row.
	 */
	private DialogButtonOnClickListener buttonOnclickListener;

	private TextView label_username, label_emotion, label_subject,
			label_dateline;
	private Button button_response;

	private ImageView imgview_headphoto;

	/**
	 * Cast to PrivateMessageListAdapter when a delete succeeds, so callers must pass that adapter
	 * type for deletion to work.
	 */
	private BaseAdapter adapter;

	/**
	 * A single builder is reused; each click sets the title, message and buttons again before
	 * showing it.
	 */
	private AlertDialog.Builder dialogBuilder;

	private UserItem currentLoginUser;

	/**
	 * Created lazily on the first delete and reused by later deletes from this row.
	 */
	private ProgressLoadingPopupWindow loadingWindow;

	public PrivateMessageListView(Context context, BaseAdapter adapter) {
		super(context);

		this.context = context;
		this.adapter = adapter;

		initrecord();

	}

	@SuppressWarnings("deprecation")
	private void initrecord() {
		currentLoginUser = ((ApplicationConstant) context
				.getApplicationContext()).getLoginUser();

		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = layoutInflater.inflate(R.layout.message_listitem,
				null);

		label_username = (TextView) view.findViewById(R.id.label_username);
		label_emotion = (TextView) view.findViewById(R.id.label_emotion);
		label_subject = (TextView) view.findViewById(R.id.label_subject);
		label_dateline = (TextView) view.findViewById(R.id.label_dateline);
		imgview_headphoto = (ImageView) view.findViewById(R.id.img_headphoto);
		button_response = (Button) view.findViewById(R.id.button_response);

		// The response button is shown for MessageActivity and hidden for
		// PrivateMessageDetailActivity; any other context keeps the layout's default visibility.
		if (context instanceof MessageActivity) {
			button_response.setVisibility(View.VISIBLE);
		}

		if (context instanceof PrivateMessageDetailActivity) {
			button_response.setVisibility(View.GONE);
		}

		// The emotion label is always hidden in this row.
		label_emotion.setVisibility(View.GONE);

		dialogBuilder = new AlertDialog.Builder(context);

		this.addView(view);
	}

	public void updateView(final Item item) throws ParseException, IOException {

		buttonOnclickListener = new DialogButtonOnClickListener(context, item);

		if (item instanceof PrivateMessageItem) {
			final PrivateMessageItem pmItem = (PrivateMessageItem) item;
			label_username.setText(pmItem.getMsgfrom());
			label_subject.setText(pmItem.getMessage());

			// Index 0 sets the sender name's text size and index 1 sets the message body's.
			int[] size = ((ApplicationConstant) context
					.getApplicationContext()).getSize();
			label_username.setTextSize(size[0]);
			label_subject.setTextSize(size[1]);

			label_dateline.setText(CalenderHelp.getFormattedDateline(pmItem
					.getDateline()));

			ImageHelp.setHeadPhoto(context, pmItem.getHeadpic(),
					imgview_headphoto);

			imgview_headphoto.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putLong("uid", pmItem.getMsgfromid());
					intent.putExtras(bundle);
					intent.setClass(context, PersonActivity.class);
					context.startActivity(intent);
				}
			});

			label_username.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putLong("uid", pmItem.getMsgfromid());
					intent.putExtras(bundle);
					intent.setClass(context, PersonActivity.class);
					context.startActivity(intent);
				}
			});

			button_response.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					// All three buttons go to the same listener, which branches on which button
					// was pressed; the neutral button matches no branch, so it only closes the
					// dialog.
					dialogBuilder
							.setTitle(R.string.title_privatemsgprocess)
							.setMessage(R.string.title_selecthint1)
							.setPositiveButton(R.string.label_reply,
									buttonOnclickListener)
							.setNegativeButton(R.string.label_delete,
									buttonOnclickListener)
							.setNeutralButton(R.string.recordquit,
									buttonOnclickListener).show();

				}
			});

		}

	}

	/**
	 * Handles the reply / delete choice of the private message dialog.
	 */
	public class DialogButtonOnClickListener implements
			DialogInterface.OnClickListener {

		/**
		 * Shadows the outer context field, although both are the same object passed from
		 * updateView.
		 */
		private Context context;

		private Item item;

		public DialogButtonOnClickListener(Context context,
				Item item) {
			this.context = context;
			this.item = item;
		}

		/**
		 * This is an inner class, so it reads the outer row's loadingWindow, button_response,
		 * currentLoginUser and adapter.
		 */
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				

				if (item instanceof PrivateMessageItem) {

					final PrivateMessageItem pmItem = (PrivateMessageItem) item;

					// NewRecordActivity receives the reply operation code, the pmid as target, and
					// the sender's id and name as the target owner.
					bundle.putInt("recordtype", ApplicationConstant.OP_REPLYPM);
					bundle.putLong("targetid", pmItem.getPmid());
					bundle.putLong("targetownerid", pmItem.getMsgfromid());
					bundle.putString("username", pmItem.getMsgfrom());
					intent.putExtras(bundle);
					intent.setClass(context, NewRecordActivity.class);
					context.startActivity(intent);

				}

			} else if (which == DialogInterface.BUTTON_NEGATIVE) {

				if (loadingWindow == null) {
					loadingWindow = new ProgressLoadingPopupWindow(context);
				}

				// Anchors the popup on the response button, which is attached to the window after
				// the dialog is clicked.
				loadingWindow.showAtLocation(button_response);

				final PrivateMessageItem pmItem = (PrivateMessageItem) item;

				RequestConstructor rc = new RequestConstructor("POST",
						"myapp/cp.php?ac=pm");

				rc.setRequestParameter("op", "delete");
				rc.setRequestParameter("folder", "inbox");
				rc.setRequestParameter("pmid", pmItem.getPmid() + "");
				rc.setRequestParameter("inajax", "1");
				// The server identifies the caller by the logged-in user's uid and auth token,
				// which were cached when the row was built.
				rc.setRequestParameter("myuid", currentLoginUser.getUid() + "");
				rc.setRequestParameter("myauth", currentLoginUser.getMyAuth());
				rc.setRequestParameter("version", "CF_SNS_C201104180");

				// new Handler() binds to the looper of the thread running this click, which is the
				// UI thread, so the code below can touch views and the adapter.
				CommonResultHandler resultHandler = new CommonResultHandler(
						new Handler() {
							@Override
							public void handleMessage(Message msg) {
								super.handleMessage(msg);

								// arg1 == 1 shows the server's message and removes this item from
								// the adapter; any other value only shows the message.
								if (msg.arg1 == 1) {
									if (msg.getData() != null) {
										Toast.makeText(context,
												msg.getData().getString("message"),
												Toast.LENGTH_LONG).show();
										((PrivateMessageListAdapter)adapter).deleteItem(item);
									}
								} else {
									if (msg.getData() != null) {
										Toast.makeText(context,
												msg.getData().getString("message"),
												Toast.LENGTH_LONG).show();
									}
								}

								// arg1 == -1 also clears the stored login in the "user.db" store
								// and sends the user to LoginActivity.
								if (msg.arg1 == -1) {
									
									UserHelp
											.logout("user.db",
													context, Context.MODE_PRIVATE);

									Intent intent = new Intent();
									intent.setClass(context,
											LoginActivity.class);
									context.startActivity(intent);

								}

								// Runs for every result; loadingWindow is non-null here because it
								// was created before the request was sent.
								loadingWindow.dismiss();
							}

						});

				try {

					// The parser runs the request and reports back through resultHandler, off the
					// UI thread.
					CommonParser parser = new CommonParser(rc, resultHandler);
					new Thread(parser).start();

				} catch (Exception e) {
					Log.d("sns_chinaface_android",
							Log.getStackTraceString(e));
				}
			}
		}

	}

}

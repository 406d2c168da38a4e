/*
 * Robolectric tests of private messages against the server: messages are listed, opened as a
 * conversation, replied to and deleted from the message screen, and the conversation screen is
 * checked for a failed request, leaving while a request hangs, and an expired login. send opens
 * any screen with a given intent, types into its message field and waits for it to finish after
 * sending. respond taps the reply button on the first listed message and then presses the chosen
 * button of the dialog it opens.
 */
package com.alvetor.terminal.sns.chinaface.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.alvetor.terminal.sns.chinaface.AppTestSupport;
import com.alvetor.terminal.sns.chinaface.R;
import com.alvetor.terminal.sns.chinaface.entity.blog.PrivateMessageItem;
import com.alvetor.terminal.sns.chinaface.util.UserHelp;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PrivateMessageDetailActivityTest {

	@Test
	public void privateMessagesAreListedReadRepliedToAndDeleted() throws Exception {
		String me = AppTestSupport.newName();
		long myUid = AppTestSupport.register(me).getUid();
		// The sender is registered last, so the two messages below are sent by the sender.
		long sender = AppTestSupport.register(AppTestSupport.newName()).getUid();
		// The reply screen addressed to the first user by name and uid is used to send a message.
		send(new Intent().putExtra("username", me).putExtra("uid", myUid), RecordReplayActivity.class, "你好");
		send(new Intent().putExtra("username", me).putExtra("uid", myUid), RecordReplayActivity.class, "在吗");
		// The first user signs in again to read the messages.
		AppTestSupport.signIn(me);

		MessageActivity activity = Robolectric.setupActivity(MessageActivity.class);
		ListView list = activity.findViewById(R.id.list_msglist);
		activity.findViewById(R.id.button_pm).performClick();
		AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Clears earlier starts, so the next started activity is the one the item tap opens.
		shadowOf(activity).clearNextStartedActivities();
		shadowOf(list).performItemClick(0);
		Intent talk = shadowOf(activity).getNextStartedActivity();
		// The conversation is with the other user, passed as touid.
		assertEquals(sender, talk.getLongExtra("touid", 0));
		ListView messages = Robolectric.buildActivity(PrivateMessageDetailActivity.class, talk).setup().get()
				.findViewById(R.id.lst_record_calllist);
		AppTestSupport.waitFor(() -> messages.getAdapter() != null && messages.getAdapter().getCount() == 2);
		// The conversation lists the earlier message first.
		assertEquals("你好", ((PrivateMessageItem) messages.getAdapter().getItem(0)).getMessage());

		// The positive button starts the reply composer, which is sent through send.
		respond(list, DialogInterface.BUTTON_POSITIVE);
		AppTestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		send(shadowOf(activity).getNextStartedActivity(), NewRecordActivity.class, "收到");
		// The negative button deletes the message.
		respond(list, DialogInterface.BUTTON_NEGATIVE);
		AppTestSupport.waitFor(() -> "已删除".equals(ShadowToast.getTextOfLatestToast()));
		// One entry is left in the list after the delete.
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void failedConversationRequestShowsToast() throws Exception {
		AppTestSupport.register(AppTestSupport.newName());
		String server = System.getProperty("chinaface.baseurl");
		// Port 1 on the local host: the conversation request fails.
		System.setProperty("chinaface.baseurl", "http://127.0.0.1:1/mobile/");
		try {
			Robolectric.setupActivity(PrivateMessageDetailActivity.class);
			AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		} finally {
			System.setProperty("chinaface.baseurl", server);
		}
		// Read after the URL is restored; the failure toast must carry the network error text.
		assertEquals("网络连接失败，请稍后再试", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void backBeforeTheConversationArrivesClosesTheLoadingPopup() throws Exception {
		AppTestSupport.register(AppTestSupport.newName());
		String server = System.getProperty("chinaface.baseurl");
		// A server that takes the connection and never answers.
		try (ServerSocket silent = new ServerSocket(0)) {
			// Port 0 asks for any free port, so the test does not clash with another listener.
			System.setProperty("chinaface.baseurl", "http://127.0.0.1:" + silent.getLocalPort() + "/mobile/");
			ActivityController<PrivateMessageDetailActivity> talk = Robolectric.buildActivity(PrivateMessageDetailActivity.class).setup();
			// The loading popup opens with the request; it must still be showing before back is
			// pressed.
			PopupWindow loading = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(loading.isShowing());
			talk.get().findViewById(R.id.button_record_calllist_topback).performClick();
			// Runs the activity through its teardown after the back tap.
			talk.pause().stop().destroy();
			// The popup must be closed by the time the activity is destroyed, even though no reply
			// ever came.
			assertFalse(loading.isShowing());
		} finally {
			System.setProperty("chinaface.baseurl", server);
		}
	}

	@Test
	public void unknownAuthLogsOutAndOpensLogin() throws Exception {
		// The stored auth is replaced with a value the server does not know.
		AppTestSupport.register(AppTestSupport.newName()).setMyAuth("expired");
		// Clears earlier starts, so the next one seen is the screen the rejected request opens.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		PrivateMessageDetailActivity activity = Robolectric.setupActivity(PrivateMessageDetailActivity.class);
		AppTestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// No user is marked as in use in user.db any more.
		assertNull(UserHelp.getUsingUser("user.db", activity, 0));
	}

	/** Writes text on the screen the intent opens and sends it. */
	private static void send(Intent intent, Class<? extends Activity> screen, String text) {
		// setClass retargets the given intent, keeping its extras.
		intent.setClass(RuntimeEnvironment.getApplication(), screen);
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		AppTestSupport.setText(activity, R.id.text_msgcontent, text);
		activity.findViewById(R.id.imgbutton_send).performClick();
		AppTestSupport.waitFor(activity::isFinishing);
	}

	private static void respond(ListView list, int button) {
		// A new view is built for row 0 and its reply button tapped; the tap opens a dialog.
		list.getAdapter().getView(0, null, list).findViewById(R.id.button_response).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
	}
}

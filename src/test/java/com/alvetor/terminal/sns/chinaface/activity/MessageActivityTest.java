/*
 * Tests the message screen's tabs: friend requests, wall messages, notices and private messages.
 * Data is made through the app's own screens, namely PersonActivity's add-friend button and
 * NewRecordActivity's reply form, or posted directly through AppTestSupport. Several tests tap or
 * pull the list while a load is in flight, or switch tabs before a reply is handled, and check
 * that the rows and adapter finally shown belong to the chosen tab. respond taps a row's response
 * button and then a dialog button, and waits for the answer toast and one row fewer.
 */
package com.alvetor.terminal.sns.chinaface.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alvetor.terminal.sns.chinaface.AppTestSupport;
import com.alvetor.terminal.sns.chinaface.R;
import com.alvetor.terminal.sns.chinaface.adapter.MessageListAdapter;
import com.alvetor.terminal.sns.chinaface.adapter.NoticeListAdapter;
import com.alvetor.terminal.sns.chinaface.entity.blog.FriendRequestItem;
import com.alvetor.terminal.sns.chinaface.entity.blog.UserItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {

	@Test
	public void friendRequestsAreListedAcceptedAndRejected() throws Exception {
		String me = AppTestSupport.newName();
		long myUid = AppTestSupport.register(me).getUid();
		String friend = AppTestSupport.newName();
		AppTestSupport.register(friend);
		// Two requests reach myUid, one made after friend is registered and one after a third user
		// is registered, so the list gets two rows.
		requestFriend(myUid);
		AppTestSupport.register(AppTestSupport.newName());
		requestFriend(myUid);
		AppTestSupport.signIn(me);

		ListView list = Robolectric.setupActivity(MessageActivity.class).findViewById(R.id.list_msglist);
		AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// The test does not fix the row order, so friend's row is found by name.
		int row = friend.equals(((FriendRequestItem) list.getAdapter().getItem(0)).getName()) ? 0 : 1;
		respond(list, row, DialogInterface.BUTTON_POSITIVE, "已添加为好友");
		// After the accept, the remaining request sits at row 0, and rejecting it leaves the list
		// empty.
		respond(list, 0, DialogInterface.BUTTON_NEGATIVE, "已忽略好友请求");
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void wallMessagesAreListedOpenedRepliedToAndDeleted() throws Exception {
		String me = AppTestSupport.newName();
		long myUid = AppTestSupport.register(me).getUid();
		long writer = AppTestSupport.register(AppTestSupport.newName()).getUid();
		writeOnWall(wallReply(0, myUid), "第一条留言");
		writeOnWall(wallReply(0, myUid), "第二条留言");
		AppTestSupport.signIn(me);

		MessageActivity activity = Robolectric.setupActivity(MessageActivity.class);
		ListView list = activity.findViewById(R.id.list_msglist);
		AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Clearing the earlier intents makes the next peeked intent the one the dialog starts.
		shadowOf(activity).clearNextStartedActivities();
		shadowOf(list).performItemClick(0);
		AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The message ends with the newest text, so row 0 holds the second message.
		assertTrue(dialog.getMessage().toString().endsWith("回复：第二条留言"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent reply = shadowOf(activity).getNextStartedActivity();
		// The reply screen must target the writer of the tapped message.
		assertEquals(writer, reply.getLongExtra("targetownerid", 0));
		writeOnWall(reply, "谢谢");

		// A short tap on the list leaves no paging direction; the tab's first load still runs.
		AppTestSupport.drag(list, 400, 400);
		// The wall-messages tab must show its two messages; the reply went to writer's wall and
		// adds no row here.
		activity.findViewById(R.id.button_message).performClick();
		AppTestSupport.waitFor(() -> list.getAdapter() instanceof MessageListAdapter && list.getAdapter().getCount() == 2);
		// The negative button deletes the message, as the toast and one row fewer confirm.
		respond(list, 0, DialogInterface.BUTTON_NEGATIVE, "已删除");
	}

	@Test
	public void aTapBeforeNewerNoticesArriveKeepsThem() throws Exception {
		String me = AppTestSupport.newName();
		UserItem mine = AppTestSupport.register(me);
		UserItem writer = AppTestSupport.register(AppTestSupport.newName());
		writeOnWall(writer, mine, "第一条留言");
		AppTestSupport.signIn(me);
		ListView list = Robolectric.setupActivity(MessageActivity.class).findViewById(R.id.list_msglist);
		AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		writeOnWall(writer, mine, "第二条留言");
		// This is a pull followed by a tap before the pull's reply; the new message must still be
		// added, giving two rows.
		AppTestSupport.drag(list, 100, 300);
		AppTestSupport.drag(list, 400, 400);
		AppTestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
	}

	@Test
	public void aTapBeforeReloadedPrivateMessagesArriveKeepsThem() throws Exception {
		String me = AppTestSupport.newName();
		UserItem mine = AppTestSupport.register(me);
		UserItem sender = AppTestSupport.register(AppTestSupport.newName());
		AppTestSupport.send(sender, "myapp/cp.php?ac=pm", "op", "send", "message", "你好", "touid", "" + mine.getUid(), "pmid", "0");
		AppTestSupport.signIn(me);
		MessageActivity activity = Robolectric.setupActivity(MessageActivity.class);
		ListView list = activity.findViewById(R.id.list_msglist);
		activity.findViewById(R.id.button_pm).performClick();
		AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		AppTestSupport.drag(list, 100, 300);
		// The tap before the reload's reply must neither drop nor double the single message;
		// waitForLoading lets that reply be handled before the count is taken.
		AppTestSupport.drag(list, 400, 400);
		AppTestSupport.waitForLoading();
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void wallMessagesComingBackAfterTheNoticeTabWasChosenAgainShowOnlyOnTheirTab() throws Exception {
		String me = AppTestSupport.newName();
		UserItem mine = AppTestSupport.register(me);
		writeOnWall(AppTestSupport.register(AppTestSupport.newName()), mine, "留言");
		requestFriend(mine.getUid());
		AppTestSupport.signIn(me);
		MessageActivity activity = Robolectric.setupActivity(MessageActivity.class);
		ListView list = activity.findViewById(R.id.list_msglist);
		// The wall's notice and the friend request: both replies are in.
		AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// The wall messages are still loading when the notice tab is chosen again.
		activity.findViewById(R.id.button_message).performClick();
		// After the loads end, the notice adapter must still be shown, even though the wall reply
		// came back late.
		activity.findViewById(R.id.button_announce).performClick();
		AppTestSupport.waitForLoading();
		assertTrue(list.getAdapter() instanceof NoticeListAdapter);
		activity.findViewById(R.id.button_message).performClick();
		// This is checked right after the click, so the wall adapter must be set when the tab is
		// switched.
		assertTrue(list.getAdapter() instanceof MessageListAdapter);
	}

	/** A message on owner's wall from writer, as the wall's reply screen sends it. */
	private static void writeOnWall(UserItem writer, UserItem owner, String text) throws Exception {
		// Posts directly as the writer, with the owner's uid in doid and the writer's uid in id.
		AppTestSupport.send(writer, "myapp/cp.php?ac=comment", "op", "addcomment", "idtype", "uid", "message", text,
				"cid", "0", "doid", "" + owner.getUid(), "id", "" + writer.getUid());
	}

	private static Intent wallReply(long cid, long authorid) {
		return new Intent(RuntimeEnvironment.getApplication(), NewRecordActivity.class).putExtra("recordtype", 3)
				.putExtra("targetid", cid).putExtra("targetownerid", authorid);
	}

	/** Writes text on the reply screen the intent opens and sends it. */
	private static void writeOnWall(Intent intent, String text) {
		NewRecordActivity activity = Robolectric.buildActivity(NewRecordActivity.class, intent).setup().get();
		AppTestSupport.setText(activity, R.id.text_msgcontent, text);
		activity.findViewById(R.id.imgbutton_send).performClick();
		// The screen finishing is taken as the send being done.
		AppTestSupport.waitFor(activity::isFinishing);
	}

	private static void requestFriend(long uid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonActivity.class).putExtra("uid", uid);
		PersonActivity person = Robolectric.buildActivity(PersonActivity.class, intent).setup().get();
		// The add-friend button is tapped only after the profile has loaded a name.
		AppTestSupport.waitFor(() -> ((TextView) person.findViewById(R.id.label_username)).length() > 0);
		person.findViewById(R.id.button_addordelete_friend).performClick();
		AppTestSupport.waitFor(() -> "已发送好友请求".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Taps the row's response button and the dialog's button, and waits for the server's answer. */
	private static void respond(ListView list, int row, int button, String answer) {
		// The count is taken before the tap, so the later check proves that exactly one row was
		// removed.
		int count = list.getAdapter().getCount();
		list.getAdapter().getView(row, null, list).findViewById(R.id.button_response).performClick();
		// The latest dialog is the one the response button just opened.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		AppTestSupport.waitFor(() -> answer.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(count - 1, list.getAdapter().getCount());
	}
}

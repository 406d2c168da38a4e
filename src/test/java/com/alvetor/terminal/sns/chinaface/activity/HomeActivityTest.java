/*
 * Tests the home feed and the mood label on the home and personal screens, using users,
 * friendships and posts created through AppTestSupport requests. Friendships are made by each side
 * sending the friend add request. Diaries are then posted, and the feed is checked page by page: a
 * first page of 20 rows, a push past the last row that loads older entries, and pull-downs that
 * load newer ones without duplicates. The last test sets a mood from both screens and expects both
 * in the records list, newest first.
 */
package com.alvetor.terminal.sns.chinaface.activity;

import static com.alvetor.terminal.sns.chinaface.AppTestSupport.drag;
import static com.alvetor.terminal.sns.chinaface.AppTestSupport.register;
import static com.alvetor.terminal.sns.chinaface.AppTestSupport.send;
import static com.alvetor.terminal.sns.chinaface.AppTestSupport.signIn;
import static com.alvetor.terminal.sns.chinaface.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvetor.terminal.sns.chinaface.AppTestSupport;
import com.alvetor.terminal.sns.chinaface.R;
import com.alvetor.terminal.sns.chinaface.adapter.RecordAdapter;
import com.alvetor.terminal.sns.chinaface.entity.blog.UserItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Test
	public void feedListsFriendsEntriesAndSwipeUpLoadsOlderOnes() throws Exception {
		String friendName = AppTestSupport.newName();
		UserItem friend = register(friendName);
		String myName = AppTestSupport.newName();
		UserItem me = register(myName);
		// A friend request and its acceptance, as PersonActivity's add-friend button sends them.
		send(me, "myapp/cp.php?ac=friend", "uid", "" + friend.getUid(), "op", "add", "dtype", "add");
		send(friend, "myapp/cp.php?ac=friend", "uid", "" + me.getUid(), "op", "add", "dtype", "add");
		// A mood adds no feed row; then 21 diaries, as NewRecordActivity sends them.
		send(friend, "myapp/cp.php?ac=doing", "op", "add", "spacenote", "true", "message", "心情");
		// Since i runs from 0 to 20, there are 21 diaries, one more than the 20-row first page,
		// and the newest, 第20篇, comes first.
		for (int i = 0; i <= 20; i++) {
			send(friend, "myapp/cp.php?ac=blog", "op", "add", "subject", "第" + i + "篇", "message", "日记" + i, "picids", "");
		}
		signIn(myName);

		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		ListView list = (ListView) home.findViewById(R.id.lst_homelist);
		// The first load stops at 20 rows. The action label joins the subject and the message with
		// a newline.
		waitFor(() -> list.getCount() == 20);
		assertEquals(friendName, text(list, 0, R.id.label_username));
		assertEquals("第20篇\n日记20", text(list, 0, R.id.label_action));

		// Selecting the last row and waiting until it is visible puts the list at its end, so the
		// following upward drag requests the next page.
		list.setSelection(19);
		waitFor(() -> list.getLastVisiblePosition() == 19);
		// A drag from 300 to 100 is the upward push used here for older entries; a drag from 100
		// to 300 is the pull-down used for newer ones.
		drag(list, 300, 100);
		waitFor(() -> list.getCount() == 21);
		// The extra row at index 20 is the oldest diary, 第0篇.
		assertEquals("第0篇\n日记0", text(list, 20, R.id.label_action));
	}

	@Test
	public void emptyFeedPulledDownShowsWhatFriendsPostLater() throws Exception {
		UserItem friend = register(AppTestSupport.newName());
		String myName = AppTestSupport.newName();
		UserItem me = register(myName);
		send(me, "myapp/cp.php?ac=friend", "uid", "" + friend.getUid(), "op", "add", "dtype", "add");
		send(friend, "myapp/cp.php?ac=friend", "uid", "" + me.getUid(), "op", "add", "dtype", "add");
		signIn(myName);
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		ListView list = (ListView) home.findViewById(R.id.lst_homelist);
		// With no friend posts yet, this first pull-down loads nothing; waitForLoading lets it end
		// before the next post and pull.
		drag(list, 100, 300);
		AppTestSupport.waitForLoading();

		send(friend, "myapp/cp.php?ac=blog", "op", "add", "subject", "新日记", "message", "你好", "picids", "");
		drag(list, 100, 300);
		// The second pull must fetch the diary that was posted after the first pull.
		waitFor(() -> list.getCount() == 1);
		assertEquals("新日记\n你好", text(list, 0, R.id.label_action));
		// With a single row, a push at the end must still let loading finish; no count is asserted
		// afterward.
		drag(list, 300, 100);
		AppTestSupport.waitForLoading();
	}

	@Test
	public void twoPullsAndATapBeforeTheReplyShowTheNewEntryOnceAtTheTop() throws Exception {
		UserItem me = register(AppTestSupport.newName());
		send(me, "myapp/cp.php?ac=blog", "op", "add", "subject", "旧日记", "message", "早上", "picids", "");
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		ListView list = (ListView) home.findViewById(R.id.lst_homelist);
		// The user's own diary also shows in the feed, so the list reaches one row without any
		// friend.
		waitFor(() -> list.getCount() == 1);

		send(me, "myapp/cp.php?ac=blog", "op", "add", "subject", "新日记", "message", "晚上", "picids", "");
		drag(list, 100, 300);
		drag(list, 100, 300);
		// A drag from 200 to 200 is a tap with no movement. The two pulls and this tap all happen
		// before the first reply is handled.
		drag(list, 200, 200);
		waitFor(() -> list.getCount() == 2);
		// Pulls that were not sent add no second copy; a push at the end finds nothing older.
		drag(list, 300, 100);
		AppTestSupport.waitForLoading();
		// The push must add nothing, leaving the newer diary once at the top and the older one
		// below it.
		assertEquals(2, list.getCount());
		assertEquals("新日记\n晚上", text(list, 0, R.id.label_action));
		assertEquals("旧日记\n早上", text(list, 1, R.id.label_action));
	}

	@Test
	public void moodFromHomeAndFromMyHomeShowsAsSpaceNoteAndInRecords() throws Exception {
		register(AppTestSupport.newName());
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		TextView homeMood = (TextView) home.findViewById(R.id.label_emotion);
		// Before any mood is set, the label shows the hint string; waiting for it ensures the
		// screen's own load has filled the label before editing begins.
		waitFor(() -> homeMood.getText().toString().equals(home.getString(R.string.hint_inputemotionhere)));
		editMood(homeMood, "今天很开心");
		waitFor(() -> homeMood.getText().toString().equals("今天很开心"));

		// Opened with no uid extra, this screen's label must already show the mood set from home.
		PersonActivity mine = Robolectric.setupActivity(PersonActivity.class);
		TextView myMood = (TextView) mine.findViewById(R.id.label_emotion);
		ListView records = (ListView) mine.findViewById(R.id.lst_personactivity);
		waitFor(() -> myMood.getText().toString().equals("今天很开心"));
		editMood(myMood, "晚上去跑步");
		waitFor(() -> myMood.getText().toString().equals("晚上去跑步"));

		mine.findViewById(R.id.button_person_record).performClick();
		waitFor(() -> records.getAdapter() instanceof RecordAdapter);
		// The records list must hold both moods, the newest first.
		assertEquals(2, records.getCount());
		assertEquals("晚上去跑步", text(records, 0, R.id.label_recordmessage));
		assertEquals("今天很开心", text(records, 1, R.id.label_recordmessage));
	}

	/** Taps the mood label, types text into the spcenote dialog and confirms. */
	private static void editMood(TextView label, String text) {
		label.performClick();
		// The dialog that the tap opens is the latest one shown, so getLatestAlertDialog finds it.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.edittext_person_note)).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	private static String text(ListView list, int position, int id) {
		// Passing a null convertView inflates a new row, so the result does not depend on which
		// rows are on screen.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}
}

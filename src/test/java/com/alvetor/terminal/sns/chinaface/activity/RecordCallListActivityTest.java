/*
 * Exercises the record pages end to end under Robolectric. Users and records are created through
 * AppTestSupport requests, each screen is built from the intent the previous screen started, and
 * the assertions read text from laid-out rows. The first test has a guest reply twice to a record
 * from its owner's page. The signed-in owner then opens the reply list, deletes one reply and then
 * the record, and each deletion is checked again through a freshly built activity. The second test
 * posts a reply while the list is already open and checks that repeated drags show it exactly
 * once, at the top.
 */
package com.alvetor.terminal.sns.chinaface.activity;

import static com.alvetor.terminal.sns.chinaface.AppTestSupport.drag;
import static com.alvetor.terminal.sns.chinaface.AppTestSupport.newName;
import static com.alvetor.terminal.sns.chinaface.AppTestSupport.register;
import static com.alvetor.terminal.sns.chinaface.AppTestSupport.send;
import static com.alvetor.terminal.sns.chinaface.AppTestSupport.setText;
import static com.alvetor.terminal.sns.chinaface.AppTestSupport.signIn;
import static com.alvetor.terminal.sns.chinaface.AppTestSupport.waitFor;
import static com.alvetor.terminal.sns.chinaface.AppTestSupport.waitForLoading;
import static com.alvetor.terminal.sns.chinaface.activity.PersonActivityTest.open;
import static com.alvetor.terminal.sns.chinaface.activity.PersonActivityTest.rowText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alvetor.terminal.sns.chinaface.R;
import com.alvetor.terminal.sns.chinaface.adapter.RecordAdapter;
import com.alvetor.terminal.sns.chinaface.entity.blog.RecordItem;
import com.alvetor.terminal.sns.chinaface.entity.blog.UserItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordCallListActivityTest {

	@Test
	public void repliesToARecordAreListedAndMyRecordIsDeleted() throws Exception {
		String ownerName = newName();
		UserItem owner = register(ownerName);
		send(owner, "myapp/cp.php?ac=doing", "op", "add", "spacenote", "true", "message", "去看电影");
		send(owner, "myapp/cp.php?ac=doing", "op", "add", "spacenote", "true", "message", "下雨了");
		String guestName = newName();
		register(guestName);

		// The guest replies twice to the older record from the owner's records tab.
		PersonActivity his = open(owner.getUid());
		ListView hisRecords = records(his);
		for (String reply : new String[] { "一起去", "几点？" }) {
			popup(hisRecords, 1, R.id.button_record_recall);
			// getNextStartedActivity takes the intent PersonActivity just started off
			// Robolectric's queue, so each round of the loop builds its reply screen from that
			// round's own intent.
			RecordReplayActivity replay = Robolectric.buildActivity(RecordReplayActivity.class,
					shadowOf(his).getNextStartedActivity()).setup().get();
			setText(replay, R.id.text_msgcontent, reply);
			replay.findViewById(R.id.imgbutton_send).performClick();
			// Waits until the reply screen is finishing, which the test takes as the send having
			// gone through, before the next popup is opened.
			waitFor(replay::isFinishing);
		}

		// The owner taps the record's text and reads both replies.
		signIn(ownerName);
		// Built without an intent; the test relies on this showing the signed-in owner's own page.
		PersonActivity mine = Robolectric.setupActivity(PersonActivity.class);
		ListView myRecords = records(mine);
		child(myRecords, 1).findViewById(R.id.label_recordmessage).performClick();
		// Kept so that the same reply list can be opened again later in a new activity instance.
		Intent open = shadowOf(mine).getNextStartedActivity();
		RecordCallListActivity calls = Robolectric.buildActivity(RecordCallListActivity.class, open).setup().get();
		ListView replies = (ListView) calls.findViewById(R.id.lst_record_calllist);
		// Both counts are awaited because getCount reflects the adapter, while rowText needs row
		// views, and those exist only once the list has laid them out.
		waitFor(() -> replies.getCount() == 2 && replies.getChildCount() == 2);
		// Each reply row's message label shows the recall_msg text, then a tab, then the reply
		// itself.
		String prefix = calls.getString(R.string.recall_msg) + "\t";
		// Replies are listed newest first, so the second reply sent is at row 0.
		assertEquals(prefix + "几点？", rowText(replies, 0, R.id.label_recordmessage));
		assertEquals(guestName, rowText(replies, 1, R.id.label_username));
		assertEquals(prefix + "一起去", rowText(replies, 1, R.id.label_recordmessage));

		// The owner deletes one reply: a new visit lists the other one.
		popup(replies, 0, R.id.button_record_del);
		// Confirms the delete in the dialog that the popup's delete button opens.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> replies.getCount() == 1);
		// A new activity built from the same intent loads the replies again, so this checks that
		// the deletion reached the server and did not only change the shown list.
		ListView left = (ListView) Robolectric.buildActivity(RecordCallListActivity.class, open).setup().get()
				.findViewById(R.id.lst_record_calllist);
		waitFor(() -> left.getCount() == 1);
		assertEquals(prefix + "一起去", rowText(left, 0, R.id.label_recordmessage));

		// The owner deletes the older record from the popup; a new visit no longer lists it.
		popup(myRecords, 1, R.id.button_record_del);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> myRecords.getCount() == 1);
		// A freshly started page loads the tab again, so only records the server still keeps are
		// counted.
		ListView again = records(Robolectric.setupActivity(PersonActivity.class));
		assertEquals(1, again.getCount());
		assertEquals("下雨了", rowText(again, 0, R.id.label_recordmessage));
	}

	@Test
	public void twoPullsAndATapBeforeTheReplyShowTheNewerReplyOnceOnTop() throws Exception {
		UserItem owner = register(newName());
		send(owner, "myapp/cp.php?ac=doing", "op", "add", "spacenote", "true", "message", "去看电影");
		PersonActivity mine = Robolectric.setupActivity(PersonActivity.class);
		ListView myRecords = records(mine);
		// The record's id is read from the adapter's only item, so replies can be posted to it
		// directly.
		String doid = "" + ((RecordItem) myRecords.getAdapter().getItem(0)).getDoid();
		// Posted as the owner before the list is opened, so the first load shows exactly this one
		// reply.
		send(owner, "myapp/cp.php?ac=doing", "op", "comment", "doid", doid, "message", "一起去");
		child(myRecords, 0).findViewById(R.id.label_recordmessage).performClick();
		RecordCallListActivity calls = Robolectric.buildActivity(RecordCallListActivity.class,
				shadowOf(mine).getNextStartedActivity()).setup().get();
		ListView replies = (ListView) calls.findViewById(R.id.lst_record_calllist);
		waitFor(() -> replies.getCount() == 1);

		// Posted after the list has loaded, so only a refresh can bring this reply in.
		send(owner, "myapp/cp.php?ac=doing", "op", "comment", "doid", doid, "message", "几点？");
		// Two drags from 100 to 300 and one from 200 to 200 are issued back to back; the test name
		// calls these two pulls and a tap.
		drag(replies, 100, 300);
		drag(replies, 100, 300);
		drag(replies, 200, 200);
		// A count of 2 rather than 3 means the repeated refreshes added the new reply only once.
		waitFor(() -> replies.getCount() == 2 && replies.getChildCount() == 2);
		assertEquals(calls.getString(R.string.recall_msg) + "\t几点？", rowText(replies, 0, R.id.label_recordmessage));
		// A push at the end finds nothing older; a second pull's page comes back before it.
		drag(replies, 300, 100);
		waitForLoading();
		// The count is still 2, so the push appended nothing older and repeated no reply.
		assertEquals(2, replies.getCount());
	}

	/** Opens the records tab and waits for its rows to be laid out. */
	private static ListView records(Activity page) {
		ListView list = (ListView) page.findViewById(R.id.lst_personactivity);
		page.findViewById(R.id.button_person_record).performClick();
		// The adapter type check waits for the records tab's adapter to be installed on this list.
		// Equal child and item counts mean every row is laid out and can be reached through child.
		waitFor(() -> list.getAdapter() instanceof RecordAdapter && list.getChildCount() == list.getCount());
		return list;
	}

	private static View child(ListView list, int position) {
		// ListView keeps child views only for rows on screen, indexed from the first visible row,
		// so the adapter position is shifted. For example, position 1 with first visible position
		// 0 is child 1. getChildAt gives null for a row that is not laid out.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Opens a row's action popup and taps one of its buttons. */
	private static void popup(ListView list, int position, int button) {
		// The row's call button opens the action popup. Robolectric's application shadow records
		// the most recently shown PopupWindow, and its content view holds the requested button.
		child(list, position).findViewById(R.id.button_record_call).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
	}
}

/*
 * Robolectric tests of a user's home screen against the server: another user's profile header,
 * activity list and record tab, wrapping of a long record, loads that overlap a refresh or a tab
 * switch, and adding and removing a friend. Fixtures are made with send, which posts forms to the
 * server's cp.php endpoints as a registered user, before the screen is opened. The user registered
 * or signed in last is the viewer, which is how each test chooses whose eyes the screen uses. open
 * builds a home for a uid, while text and rowText read labels from the activity or from a freshly
 * built list row.
 */
package com.alvetor.terminal.sns.chinaface.activity;

import static com.alvetor.terminal.sns.chinaface.AppTestSupport.newName;
import static com.alvetor.terminal.sns.chinaface.AppTestSupport.register;
import static com.alvetor.terminal.sns.chinaface.AppTestSupport.send;
import static com.alvetor.terminal.sns.chinaface.AppTestSupport.signIn;
import static com.alvetor.terminal.sns.chinaface.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alvetor.terminal.sns.chinaface.AppTestSupport;
import com.alvetor.terminal.sns.chinaface.R;
import com.alvetor.terminal.sns.chinaface.adapter.CustomListAdapter;
import com.alvetor.terminal.sns.chinaface.adapter.RecordAdapter;
import com.alvetor.terminal.sns.chinaface.entity.blog.UserItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonActivityTest {

	@Test
	public void anotherUsersHomeShowsProfileActivityAndRecords() throws Exception {
		String hisName = newName();
		UserItem him = register(hisName);
		// A diary with no pictures: picids is sent empty.
		send(him, "myapp/cp.php?ac=blog", "op", "add", "subject", "游记", "message", "今天去爬山", "picids", "");
		// Two records are posted in order, so the second is the newest and is expected at the top
		// of the record tab.
		send(him, "myapp/cp.php?ac=doing", "op", "add", "spacenote", "true", "message", "早上好");
		send(him, "myapp/cp.php?ac=doing", "op", "add", "spacenote", "true", "message", "晚上好");
		// Registering one more user makes that user the viewer, so the page opened below is
		// someone else's home.
		register(newName());

		PersonActivity page = open(him.getUid());
		ListView list = (ListView) page.findViewById(R.id.lst_personactivity);
		// The header and list load separately; the wait holds until the single activity entry and
		// the username are both in.
		waitFor(() -> list.getCount() == 1 && text(page, R.id.label_username).equals(hisName));
		// The emotion label shows the newest record, not the older one.
		assertEquals("晚上好", text(page, R.id.label_emotion));
		// The log button shows the diary count, 1, on the first line above the localized label.
		assertEquals("1\n" + page.getString(R.string.personlog), text(page, R.id.button_personlog));
		assertEquals(hisName, rowText(list, 0, R.id.label_username));
		// The activity row joins the diary's subject and message with a newline.
		assertEquals("游记\n今天去爬山", rowText(list, 0, R.id.label_action));

		// A short tap on the list leaves no paging direction; the tab's first load still runs.
		AppTestSupport.drag(list, 400, 400);
		page.findViewById(R.id.button_person_record).performClick();
		// Choosing the record tab swaps the list's adapter; seeing RecordAdapter marks that load
		// as done.
		waitFor(() -> list.getAdapter() instanceof RecordAdapter);
		assertEquals(2, list.getCount());
		// Records come newest first: the evening record at index 0, the morning one at index 1.
		assertEquals("晚上好", rowText(list, 0, R.id.label_recordmessage));
		assertEquals("早上好", rowText(list, 1, R.id.label_recordmessage));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void longRecordWrapsAcrossTheWholeRow() throws Exception {
		// Mixed Chinese and ASCII text, long enough to need several lines in one row.
		String text = "你好！明天中午一起吃饭吗？Lunch at 12? 我们在公司楼下的餐厅见面吧";
		send(register(newName()), "myapp/cp.php?ac=doing", "op", "add", "spacenote", "true", "message", text);
		// No uid extra, so the home opened is the viewer's own.
		PersonActivity page = Robolectric.setupActivity(PersonActivity.class);
		ListView list = (ListView) page.findViewById(R.id.lst_personactivity);
		page.findViewById(R.id.button_person_record).performClick();
		// Waits for the records adapter and for the one row to be laid out as a child, since width
		// and line count are only known after layout.
		waitFor(() -> list.getAdapter() instanceof RecordAdapter && list.getChildCount() == 1);
		TextView message = (TextView) list.getChildAt(0).findViewById(R.id.label_recordmessage);
		assertEquals(text, message.getText().toString());
		assertTrue(message.getLineCount() > 1);
		// More than half the list's width shows the text is not squeezed into a narrow column.
		assertTrue(message.getWidth() > list.getWidth() / 2);
		// The text layout's height equals the view's height less its padding, so no wrapped line
		// is clipped.
		assertEquals(message.getLayout().getHeight(), message.getHeight() - message.getTotalPaddingTop() - message.getTotalPaddingBottom());
	}

	@Test
	public void aTapBeforeNewerRecordsArriveKeepsThem() throws Exception {
		UserItem me = register(newName());
		send(me, "myapp/cp.php?ac=doing", "op", "add", "spacenote", "true", "message", "早上好");
		PersonActivity page = Robolectric.setupActivity(PersonActivity.class);
		ListView list = (ListView) page.findViewById(R.id.lst_personactivity);
		page.findViewById(R.id.button_person_record).performClick();
		// The first load of the record tab has finished here, with only the morning record.
		waitFor(() -> list.getAdapter() instanceof RecordAdapter);
		// A newer record is posted only after the tab has loaded, so only a refresh can bring it
		// in.
		send(me, "myapp/cp.php?ac=doing", "op", "add", "spacenote", "true", "message", "晚上好");
		// Pulls the list down to ask for newer records, then taps it at once while that load is
		// still running.
		AppTestSupport.drag(list, 100, 300);
		AppTestSupport.drag(list, 400, 400);
		AppTestSupport.waitForLoading();
		// The tap must not throw away the refreshed data: both records are listed, the new one
		// first.
		assertEquals(2, list.getCount());
		assertEquals("晚上好", rowText(list, 0, R.id.label_recordmessage));
	}

	@Test
	public void recordsComingBackAfterTheActivityTabWasChosenAgainShowOnlyOnTheirTab() throws Exception {
		UserItem me = register(newName());
		send(me, "myapp/cp.php?ac=blog", "op", "add", "subject", "游记", "message", "今天去爬山", "picids", "");
		send(me, "myapp/cp.php?ac=doing", "op", "add", "spacenote", "true", "message", "早上好");
		PersonActivity page = Robolectric.setupActivity(PersonActivity.class);
		ListView list = (ListView) page.findViewById(R.id.lst_personactivity);
		// The activity tab's first load is complete before the tabs are switched.
		waitFor(() -> list.getCount() == 1);
		// The records are still loading when the activity tab is chosen again.
		page.findViewById(R.id.button_person_record).performClick();
		// Switches back before the records request has answered.
		page.findViewById(R.id.button_person_activity).performClick();
		AppTestSupport.waitForLoading();
		// After every load has finished, the late records must not have replaced the activity
		// list's adapter.
		assertTrue(list.getAdapter() instanceof CustomListAdapter);
		page.findViewById(R.id.button_person_record).performClick();
		// Checked right after the tap, with no wait, so the records shown are the ones loaded
		// earlier.
		assertTrue(list.getAdapter() instanceof RecordAdapter);
	}

	@Test
	public void friendIsAddedAndRemovedFromTheirHome() throws Exception {
		String hisName = newName();
		UserItem him = register(hisName);
		UserItem me = register(newName());
		// The add label is read from resources so the button can be told apart from its delete
		// state.
		String add = RuntimeEnvironment.getApplication().getString(R.string.button_addfriend);

		PersonActivity his = open(him.getUid());
		// The button shows the add label only once the relationship state has loaded.
		waitFor(() -> text(his, R.id.button_addordelete_friend).equals(add));
		his.findViewById(R.id.button_addordelete_friend).performClick();
		// The first tap sends a friend request.
		waitFor(() -> "已发送好友请求".equals(ShadowToast.getTextOfLatestToast()));

		// The other user signs in and opens the first user's home, where the same add button
		// accepts the pending request.
		signIn(hisName);
		PersonActivity mine = open(me.getUid());
		waitFor(() -> text(mine, R.id.button_addordelete_friend).equals(add));
		mine.findViewById(R.id.button_addordelete_friend).performClick();
		waitFor(() -> "已添加为好友".equals(ShadowToast.getTextOfLatestToast()));

		PersonActivity again = open(me.getUid());
		// A friend count starting with 1 shows the accepted friendship has loaded into the page.
		waitFor(() -> text(again, R.id.button_personfriends).startsWith("1"));
		assertEquals(again.getString(R.string.button_deletefriend), text(again, R.id.button_addordelete_friend));
		again.findViewById(R.id.button_addordelete_friend).performClick();
		// Removing asks for confirmation; the positive button confirms.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "已解除好友关系".equals(ShadowToast.getTextOfLatestToast()));
		// After removal the button goes back to its add label.
		assertEquals(add, text(again, R.id.button_addordelete_friend));
	}

	static PersonActivity open(long uid) {
		// The uid extra picks whose home is opened.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonActivity.class).putExtra("uid", uid);
		return Robolectric.buildActivity(PersonActivity.class, intent).setup().get();
	}

	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String rowText(ListView list, int position, int id) {
		// Builds a new row with no view to reuse, so the text comes from the adapter's item at
		// that position, not from what is on screen.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}
}

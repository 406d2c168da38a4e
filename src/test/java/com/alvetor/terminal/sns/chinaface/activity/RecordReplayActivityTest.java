/*
 * Sends two private messages from another user's home page through RecordReplayActivity. After
 * each send it waits for the screen to finish and checks the toast. It then signs in as the
 * recipient and checks that MessageActivity's private-message list shows both messages, newest
 * first, under the sender's name.
 */
package com.alvetor.terminal.sns.chinaface.activity;

import static com.alvetor.terminal.sns.chinaface.AppTestSupport.newName;
import static com.alvetor.terminal.sns.chinaface.AppTestSupport.register;
import static com.alvetor.terminal.sns.chinaface.AppTestSupport.setText;
import static com.alvetor.terminal.sns.chinaface.AppTestSupport.signIn;
import static com.alvetor.terminal.sns.chinaface.AppTestSupport.waitFor;
import static com.alvetor.terminal.sns.chinaface.activity.PersonActivityTest.open;
import static com.alvetor.terminal.sns.chinaface.activity.PersonActivityTest.rowText;
import static com.alvetor.terminal.sns.chinaface.activity.PersonActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.alvetor.terminal.sns.chinaface.R;
import com.alvetor.terminal.sns.chinaface.adapter.PrivateMessageListAdapter;
import com.alvetor.terminal.sns.chinaface.entity.blog.UserItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecordReplayActivityTest {

	@Test
	public void privateMessagesSentFromAHomePageReachTheirInbox() throws Exception {
		String hisName = newName();
		UserItem him = register(hisName);
		String myName = newName();
		register(myName);

		PersonActivity page = open(him.getUid());
		// Waits until the profile has loaded and the name label matches before the send button is
		// used.
		waitFor(() -> text(page, R.id.label_username).equals(hisName));
		for (String message : new String[] { "你好", "周末见" }) {
			page.findViewById(R.id.button_sendprivatemsg).performClick();
			RecordReplayActivity pm = Robolectric.buildActivity(RecordReplayActivity.class,
					shadowOf(page).getNextStartedActivity()).setup().get();
			// The title label shows the button_sendprivatemsg text, which marks the screen as
			// opened for a private message.
			assertEquals(pm.getString(R.string.button_sendprivatemsg), text(pm, R.id.label_recordtitle));
			setText(pm, R.id.text_msgcontent, message);
			pm.findViewById(R.id.imgbutton_send).performClick();
			waitFor(pm::isFinishing);
			// The latest toast must carry exactly this text.
			assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		}

		signIn(hisName);
		MessageActivity inbox = Robolectric.setupActivity(MessageActivity.class);
		ListView list = (ListView) inbox.findViewById(R.id.list_msglist);
		// Switches the list to private messages; the adapter type check below confirms the switch
		// happened.
		inbox.findViewById(R.id.button_pm).performClick();
		waitFor(() -> list.getAdapter() instanceof PrivateMessageListAdapter);
		assertEquals(2, list.getCount());
		// The later message is at row 0.
		assertEquals(myName, rowText(list, 0, R.id.label_username));
		assertEquals("周末见", rowText(list, 0, R.id.label_subject));
		assertEquals("你好", rowText(list, 1, R.id.label_subject));
	}
}

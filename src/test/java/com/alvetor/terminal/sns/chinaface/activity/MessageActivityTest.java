package com.alvetor.terminal.sns.chinaface.activity;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alvetor.terminal.sns.chinaface.AppTestSupport;
import com.alvetor.terminal.sns.chinaface.R;
import com.alvetor.terminal.sns.chinaface.entity.blog.FriendRequestItem;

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
		requestFriend(myUid);
		AppTestSupport.register(AppTestSupport.newName());
		requestFriend(myUid);
		AppTestSupport.signIn(me);

		ListView list = Robolectric.setupActivity(MessageActivity.class).findViewById(R.id.list_msglist);
		AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		int row = friend.equals(((FriendRequestItem) list.getAdapter().getItem(0)).getName()) ? 0 : 1;
		respond(list, row, DialogInterface.BUTTON_POSITIVE, "已添加为好友");
		respond(list, 0, DialogInterface.BUTTON_NEGATIVE, "已忽略好友请求");
		assertEquals(0, list.getAdapter().getCount());
	}

	private static void requestFriend(long uid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonActivity.class).putExtra("uid", uid);
		PersonActivity person = Robolectric.buildActivity(PersonActivity.class, intent).setup().get();
		AppTestSupport.waitFor(() -> ((TextView) person.findViewById(R.id.label_username)).length() > 0);
		person.findViewById(R.id.button_addordelete_friend).performClick();
		AppTestSupport.waitFor(() -> "已发送好友请求".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Taps the row's response button and the dialog's button, and waits for the server's answer. */
	private static void respond(ListView list, int row, int button, String answer) {
		int count = list.getAdapter().getCount();
		list.getAdapter().getView(row, null, list).findViewById(R.id.button_response).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		AppTestSupport.waitFor(() -> answer.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(count - 1, list.getAdapter().getCount());
	}
}

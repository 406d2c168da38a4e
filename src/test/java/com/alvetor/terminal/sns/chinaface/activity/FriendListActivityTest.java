/*
 * Robolectric tests for the friend list screen: its all, online, visitor and hot tabs, the name
 * filter, and what is shown when taps, pulls and tab changes overlap pending replies. Friendships
 * are made either through PersonActivity's add-friend button (addFriend) or by two requests sent
 * straight to the server (befriend). shows waits until the listed usernames equal a given set,
 * while names reads them in adapter order for exact checks.
 */
package com.alvetor.terminal.sns.chinaface.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvetor.terminal.sns.chinaface.AppTestSupport;
import com.alvetor.terminal.sns.chinaface.R;
import com.alvetor.terminal.sns.chinaface.entity.blog.FriendItem;
import com.alvetor.terminal.sns.chinaface.entity.blog.UserItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FriendListActivityTest {

	@Test
	public void friendTabsListFriendsAndTheFilterNarrowsByName() throws Exception {
		String a = AppTestSupport.newName(), b = AppTestSupport.newName(), c = AppTestSupport.newName();
		// addFriend acts as whoever registered or signed in last: b asks a, then c asks a, and
		// after signIn(a), a adds b and c back.
		long ua = AppTestSupport.register(a).getUid();
		long ub = AppTestSupport.register(b).getUid();
		addFriend(ua);
		long uc = AppTestSupport.register(c).getUid();
		addFriend(ua);
		AppTestSupport.signIn(a);
		addFriend(ub);
		addFriend(uc);

		PersonActivity home = Robolectric.setupActivity(PersonActivity.class);
		// Waiting for a's name ensures the page has loaded before its friends button is used.
		AppTestSupport.waitFor(() -> a.equals(text(home, R.id.label_username)));
		home.findViewById(R.id.button_personfriends).performClick();
		FriendListActivity list = Robolectric.buildActivity(FriendListActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals(a, text(list, R.id.label_accountname));
		shows(list, b, c);
		// A pull up at the end asks for older friends; there are none.
		ListView rows = (ListView) list.findViewById(R.id.lst_friendlist);
		// A raw down at y 300 and up at y 150 drag the list upward; the loading popup it shows is
		// waited out before filtering.
		long t = SystemClock.uptimeMillis();
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
		rows.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 150, 0));
		PopupWindow loading = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		AppTestSupport.waitFor(() -> !loading.isShowing());
		// Typing b's name narrows the rows to b; the clear button brings c back.
		AppTestSupport.setText(list, R.id.edittext_friendsearch, b);
		shows(list, b);
		list.findViewById(R.id.button_friend_search_clear).performClick();
		shows(list, b, c);
		list.findViewById(R.id.button_onlinefriend).performClick();
		shows(list, b, c);
		// b and c each opened a's page in addFriend, which makes them a's visitors too.
		list.findViewById(R.id.button_visitfriend).performClick();
		shows(list, b, c);
		list.findViewById(R.id.button_hotfriend).performClick();
		// Hot lists the most befriended users of the whole site, other tests' users too, never me.
		AppTestSupport.waitFor(() -> names(list).size() >= 2);
		assertFalse(names(list).contains(a));
	}

	@Test
	public void failedHotRequestShowsToastAndClosesLoading() throws Exception {
		AppTestSupport.register(AppTestSupport.newName());
		FriendListActivity list = Robolectric.setupActivity(FriendListActivity.class);
		String server = System.getProperty("chinaface.baseurl");
		System.setProperty("chinaface.baseurl", "http://127.0.0.1:1/mobile/");
		try {
			list.findViewById(R.id.button_hotfriend).performClick();
			AppTestSupport.waitFor(() -> "网络连接失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.setProperty("chinaface.baseurl", server);
		}
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void aTapWhileFriendsLoadLosesNone() throws Exception {
		String a = AppTestSupport.newName(), b = AppTestSupport.newName(), c = AppTestSupport.newName();
		UserItem ua = AppTestSupport.register(a), ub = AppTestSupport.register(b), uc = AppTestSupport.register(c);
		befriend(ua, ub);
		AppTestSupport.signIn(a);
		FriendListActivity list = Robolectric.setupActivity(FriendListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.lst_friendlist);
		// shows waits out the first load, so b is listed before the tab is tapped.
		shows(list, b);
		// A tap on the emptied list before the tab's friends arrive.
		list.findViewById(R.id.button_allfriend).performClick();
		// A drag from 400 to 400 is a tap, landing while the tab's friends are still on their way.
		AppTestSupport.drag(rows, 400, 400);
		shows(list, b);
		// A tap before the page a pull down asked for arrives.
		befriend(ua, uc);
		AppTestSupport.drag(rows, 100, 300);
		AppTestSupport.drag(rows, 400, 400);
		AppTestSupport.waitForLoading();
		// c, befriended last, comes first; b was not lost to either tap.
		assertEquals(Arrays.asList(c, b), names(list));
	}

	@Test
	public void friendsComingBackAfterTheVisitorTabWasChosenAreNotShown() throws Exception {
		String a = AppTestSupport.newName(), b = AppTestSupport.newName(), c = AppTestSupport.newName();
		UserItem ua = AppTestSupport.register(a), ub = AppTestSupport.register(b), uc = AppTestSupport.register(c);
		befriend(ua, ub);
		// c looks at a's home, as PersonActivity asks for it, and so becomes a's visitor.
		AppTestSupport.send(uc, "myapp/cp.php?ac=profile&op=getinfo", "uid", "" + ua.getUid());
		AppTestSupport.signIn(a);
		FriendListActivity list = Robolectric.setupActivity(FriendListActivity.class);
		shows(list, b);
		// The friends' reply is back but not yet handled when the visitor tab is chosen.
		list.findViewById(R.id.button_allfriend).performClick();
		// The sleep lets the all-friends reply arrive while the main looper is not idled, so its
		// handling is still queued when the visitor tab is clicked.
		Thread.sleep(1000);
		list.findViewById(R.id.button_visitfriend).performClick();
		shows(list, c);
		// The exact list shows the late friends reply did not add b to the visitor tab.
		assertEquals(Arrays.asList(c), names(list));
	}

	/** A friend request and its acceptance, as PersonActivity's add-friend button sends them. */
	private static void befriend(UserItem one, UserItem other) throws Exception {
		AppTestSupport.send(one, "myapp/cp.php?ac=friend", "uid", "" + other.getUid(), "op", "add", "dtype", "add");
		AppTestSupport.send(other, "myapp/cp.php?ac=friend", "uid", "" + one.getUid(), "op", "add", "dtype", "add");
	}

	/** Opens uid's page as the signed-in user and taps "add friend". */
	private static void addFriend(long uid) {
		PersonActivity page = Robolectric.buildActivity(PersonActivity.class, new Intent().putExtra("uid", uid)).setup().get();
		AppTestSupport.waitFor(() -> !text(page, R.id.label_username).isEmpty());
		// The count is taken before the click so the wait catches the toast this click raises, not
		// an earlier one.
		int toasts = ShadowToast.shownToastCount();
		page.findViewById(R.id.button_addordelete_friend).performClick();
		AppTestSupport.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("好友"));
	}

	private static void shows(FriendListActivity list, String... names) {
		// Set comparison ignores order and duplicates; tests needing order or uniqueness check
		// names directly.
		AppTestSupport.waitFor(() -> new HashSet<>(Arrays.asList(names)).equals(new HashSet<>(names(list))));
	}

	private static List<String> names(FriendListActivity list) {
		List<String> names = new ArrayList<>();
		ListAdapter adapter = ((ListView) list.findViewById(R.id.lst_friendlist)).getAdapter();
		// A null adapter yields an empty list, so shows simply keeps waiting.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			names.add(((FriendItem.Friend) adapter.getItem(i)).getUsername());
		}
		return names;
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}

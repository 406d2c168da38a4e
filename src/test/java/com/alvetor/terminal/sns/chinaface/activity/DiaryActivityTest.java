/*
 * Robolectric tests for the diary list and a diary's page: overlapping refreshes of the list, and
 * reading and deleting a diary reached from the home feed and from my home page. shownHtml reads
 * the HTML the page loaded into its WebView through Robolectric's WebView shadow, waiting until
 * some data has been loaded.
 */
package com.alvetor.terminal.sns.chinaface.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.alvetor.terminal.sns.chinaface.AppTestSupport;
import com.alvetor.terminal.sns.chinaface.R;
import com.alvetor.terminal.sns.chinaface.entity.blog.DiaryListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DiaryActivityTest {

	private static String shownHtml(DiaryDetailActivity detail) {
		WebView web = detail.findViewById(R.id.webview_diarydetail);
		AppTestSupport.waitFor(() -> shadowOf(web).getLastLoadData() != null);
		return shadowOf(web).getLastLoadData().data;
	}

	@Test
	public void twoPullsAndATapBeforeTheReplyShowTheNewDiaryOnceOnTop() throws Exception {
		AppTestSupport.register(AppTestSupport.newName());
		NewRecordActivityTest.writeDiary("旧日记", "早上好");
		DiaryActivity diaries = Robolectric.setupActivity(DiaryActivity.class);
		ListView list = diaries.findViewById(R.id.lst_diarylist);
		AppTestSupport.waitFor(() -> list.getCount() == 1);
		// The second diary is written after the list already shows one, so only a refresh can
		// bring it in.
		NewRecordActivityTest.writeDiary("新日记", "晚上好");
		// Two pulls and a tap (a drag from 200 to 200) all come before the first reply is handled;
		// the wait checks the new diary appears once, in count and laid-out rows.
		AppTestSupport.drag(list, 100, 300);
		AppTestSupport.drag(list, 100, 300);
		AppTestSupport.drag(list, 200, 200);
		AppTestSupport.waitFor(() -> list.getCount() == 2 && list.getChildCount() == 2);
		assertEquals("新日记", ((DiaryListItem) list.getAdapter().getItem(0)).getSubject());
		// A push at the end finds nothing older; a second pull's page comes back before it.
		AppTestSupport.drag(list, 300, 100);
		AppTestSupport.waitForLoading();
		assertEquals(2, list.getCount());
	}

	@Test
	public void browseReadAndDeleteMyDiary() throws Exception {
		AppTestSupport.register(AppTestSupport.newName());
		NewRecordActivityTest.writeDiary("第一篇", "早上好");
		NewRecordActivityTest.writeDiary("第二篇", "晚上好");

		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		ListView feed = home.findViewById(R.id.lst_homelist);
		AppTestSupport.waitFor(() -> feed.getAdapter() != null && feed.getAdapter().getCount() == 2);
		// Feed row 0 is the newer diary, so its page shows "晚上好".
		feed.getAdapter().getView(0, null, feed).findViewById(R.id.label_action).performClick();
		DiaryDetailActivity fromFeed = Robolectric.buildActivity(DiaryDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		assertTrue(shownHtml(fromFeed).contains("晚上好"));

		PersonActivity person = Robolectric.setupActivity(PersonActivity.class);
		person.findViewById(R.id.button_personlog).performClick();
		DiaryActivity diaries = Robolectric.buildActivity(DiaryActivity.class, shadowOf(person).getNextStartedActivity()).setup().get();
		ListView list = diaries.findViewById(R.id.lst_diarylist);
		AppTestSupport.waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("第二篇", ((DiaryListItem) list.getAdapter().getItem(0)).getSubject());

		// Row 1 is the older diary; deleting it from its page should leave only the newer one.
		list.getAdapter().getView(1, null, list).findViewById(R.id.label_action).performClick();
		Intent open = shadowOf(diaries).getNextStartedActivity();
		DiaryDetailActivity detail = Robolectric.buildActivity(DiaryDetailActivity.class, open).setup().get();
		assertTrue(shownHtml(detail).contains("早上好"));
		detail.findViewById(R.id.button_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.waitFor(detail::isFinishing);
		// The count is checked right after, with no wait, so the list must change within the
		// result callback from the returned code and intent.
		shadowOf(diaries).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("第二篇", ((DiaryListItem) list.getAdapter().getItem(0)).getSubject());
	}
}

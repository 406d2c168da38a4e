/*
 * Robolectric tests for the comments screen, reached from a diary's page or a picture's page.
 * Comments are written in the NewRecordActivity composer the comments screen starts: write plays
 * that composer and feeds its result code back, and send adds a wait until the list holds the
 * expected count. The other tests send pulls, pushes and taps (drags with equal ends) on the list
 * before a reply is handled, and check each comment is listed once with the newest on top.
 */
package com.alvetor.terminal.sns.chinaface.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.widget.ListView;

import com.alvetor.terminal.sns.chinaface.AppTestSupport;
import com.alvetor.terminal.sns.chinaface.R;
import com.alvetor.terminal.sns.chinaface.entity.blog.CommentItem;
import com.alvetor.terminal.sns.chinaface.entity.blog.UserItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommentDetailActivityTest {

	/** Opens the comments that a button of from starts. */
	private static CommentDetailActivity comments(Activity from, int button) {
		// The intent from's button started is replayed into a set-up CommentDetailActivity.
		from.findViewById(button).performClick();
		return Robolectric.buildActivity(CommentDetailActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	/** Writes text in the composer that a comments screen started, and hands its result back. */
	private static void write(CommentDetailActivity comments, String text) {
		// Must follow a click that starts the composer, or there is no started intent to read.
		Intent started = shadowOf(comments).getNextStartedActivity();
		NewRecordActivity write = Robolectric.buildActivity(NewRecordActivity.class, started).setup().get();
		AppTestSupport.setText(write, R.id.text_msgcontent, text);
		write.findViewById(R.id.imgbutton_send).performClick();
		AppTestSupport.waitFor(write::isFinishing);
		// Only the result code goes back, with no data intent.
		shadowOf(comments).receiveResult(started, shadowOf(write).getResultCode(), null);
	}

	/** As write, then waits until the list holds count comments. */
	private static void send(CommentDetailActivity comments, String text, int count) {
		write(comments, text);
		ListView list = comments.findViewById(R.id.lst_record_calllist);
		AppTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
	}

	/** Writes a diary and opens its comments from the diary's page. */
	private static CommentDetailActivity onNewDiary() {
		NewRecordActivityTest.writeDiary("游记", "海边");
		DiaryActivity diaries = Robolectric.setupActivity(DiaryActivity.class);
		ListView rows = diaries.findViewById(R.id.lst_diarylist);
		AppTestSupport.waitFor(() -> rows.getAdapter() != null);
		// Row 0 is the newest diary; its action label opens the diary's page.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.label_action).performClick();
		DiaryDetailActivity diary = Robolectric.buildActivity(DiaryDetailActivity.class, shadowOf(diaries).getNextStartedActivity()).setup().get();
		return comments(diary, R.id.button_feedback);
	}

	@Test
	public void commentDiaryAndPictureAndReplyToAComment() throws Exception {
		String name = AppTestSupport.newName();
		AppTestSupport.register(name);
		CommentDetailActivity onDiary = onNewDiary();
		// The empty list pulled down: the first comment still shows in it.
		AppTestSupport.drag(onDiary.findViewById(R.id.lst_record_calllist), 100, 300);
		AppTestSupport.waitForLoading();
		onDiary.findViewById(R.id.button_write).performClick();
		// After one comment, its row's reply button opens the composer as a reply to that
		// comment's author, here the signed-in user, which gives the second comment its "回复" name
		// prefix and puts it on top.
		send(onDiary, "写得好", 1);
		ListView list = onDiary.findViewById(R.id.lst_record_calllist);
		list.getAdapter().getView(0, null, list).findViewById(R.id.comment_response).performClick();
		send(onDiary, "谢谢", 2);
		assertEquals("回复" + name + "：\t谢谢", ((CommentItem) list.getAdapter().getItem(0)).getMessage());
		assertEquals("写得好", ((CommentItem) list.getAdapter().getItem(1)).getMessage());

		// The picture's detail page is reached by a single tap on the album's large picture, and
		// its comments start empty.
		AlbumListActivityTest.uploadPicture("tree.png", Color.GREEN, "树");
		AlbumPicsActivity pics = AlbumListActivityTest.openAlbum(AlbumListActivityTest.myAlbums(), 1);
		PicDetailActivity picture = Robolectric.buildActivity(PicDetailActivity.class, AlbumListActivityTest.tapPicture(pics)).setup().get();
		CommentDetailActivity onPicture = comments(picture, R.id.button_commentpic);
		onPicture.findViewById(R.id.button_write).performClick();
		send(onPicture, "真绿", 1);
		ListView picList = onPicture.findViewById(R.id.lst_record_calllist);
		assertEquals("真绿", ((CommentItem) picList.getAdapter().getItem(0)).getMessage());
	}

	@Test
	public void twoPullsBeforeTheReplyShowTheNewCommentOnce() throws Exception {
		UserItem me = AppTestSupport.register(AppTestSupport.newName());
		CommentDetailActivity onDiary = onNewDiary();
		onDiary.findViewById(R.id.button_write).performClick();
		send(onDiary, "写得好", 1);
		Intent diary = onDiary.getIntent();
		// The second comment is posted straight to the server with the target fields copied from
		// the comments screen's intent, so only a refresh can show it.
		AppTestSupport.send(me, "myapp/cp.php?ac=comment", "op", "addcomment", "message", "真好看", "idtype",
				diary.getStringExtra("commenttype"), "uid", "" + diary.getLongExtra("targetownerid", 0), "id",
				"" + diary.getLongExtra("targetid", 0));
		ListView list = onDiary.findViewById(R.id.lst_record_calllist);
		// Both pulls go out before the first is handled; the wait checks the new comment appears
		// once, in the count and in the laid-out rows.
		AppTestSupport.drag(list, 100, 300);
		AppTestSupport.drag(list, 100, 300);
		AppTestSupport.waitFor(() -> list.getCount() == 2 && list.getChildCount() == 2);
		// A push at the end finds nothing older; a second pull's page comes back before it.
		AppTestSupport.drag(list, 300, 100);
		AppTestSupport.waitForLoading();
		assertEquals(2, list.getCount());
	}

	@Test
	public void aTapBeforeTheReplyLeavesTheNewCommentOnTop() throws Exception {
		AppTestSupport.register(AppTestSupport.newName());
		CommentDetailActivity onDiary = onNewDiary();
		onDiary.findViewById(R.id.button_write).performClick();
		send(onDiary, "写得好", 1);
		onDiary.findViewById(R.id.button_write).performClick();
		// Unlike send, write does not wait for the list, so the tap that follows can come before
		// the new comment is shown.
		write(onDiary, "真好看");
		ListView list = onDiary.findViewById(R.id.lst_record_calllist);
		// A drag from 200 to 200 is a tap; afterwards the new comment must still be first.
		AppTestSupport.drag(list, 200, 200);
		AppTestSupport.waitFor(() -> list.getCount() == 2);
		assertEquals("真好看", ((CommentItem) list.getAdapter().getItem(0)).getMessage());
	}
}

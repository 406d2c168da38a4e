/*
 * Robolectric tests that drive the diary composer against the server: a diary with a face token
 * and a gallery picture is posted and then listed, and a send the server refuses can be sent
 * again. The nested provider stands in for the device gallery, so a content Uri resolves to a PNG
 * written into the app's cache directory. pickFromGallery joins that provider to the composer's
 * image popup and delivers the pick result to the very intent the composer started. writeDiary
 * posts a diary through the same composer without any list around it.
 */
package com.alvetor.terminal.sns.chinaface.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.alvetor.terminal.sns.chinaface.AppTestSupport;
import com.alvetor.terminal.sns.chinaface.R;
import com.alvetor.terminal.sns.chinaface.entity.blog.DiaryListItem;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewRecordActivityTest {

	/** The device's gallery: a content Uri whose DATA column is the image file named by its path. */
	public static class Gallery extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
			cursor.addRow(new Object[] { uri.getPath() });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// Every Uri reports the PNG type, whatever it names.
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Nothing is written through this provider: insert returns null, and delete and update
			// report zero rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Writes a small PNG and answers the gallery pick that activity started, as the device would. */
	static void pickFromGallery(Activity activity, String name, int color) throws Exception {
		// The file sits under the cache directory, so its absolute path is exactly what the
		// provider's query hands back.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		AlbumListActivityTest.writePng(file, color);
		// Registers the provider under test.gallery, the authority used in the result Uri below;
		// without it the content Uri would match no provider.
		Robolectric.setupContentProvider(Gallery.class, "test.gallery");
		// The caller must already have opened the image popup; the gallery button inside the
		// latest popup window is what starts the pick.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.button_headalbum).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		// Checks that a content pick was started before a result is delivered to that same intent.
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// No slash is added after the authority, because getPath() of a File built on the cache
		// directory is already absolute.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://test.gallery" + file.getPath())));
	}

	/** Writes a diary with the app's composer, as from the home screen's write button. */
	static void writeDiary(String subject, String text) {
		// recordtype 1 is the value the home screen's write button sends, as the first test
		// asserts.
		NewRecordActivity write = Robolectric.buildActivity(NewRecordActivity.class,
				new Intent().putExtra("recordtype", 1)).setup().get();
		AppTestSupport.setText(write, R.id.text_subject, subject);
		AppTestSupport.setText(write, R.id.text_msgcontent, text);
		write.findViewById(R.id.imgbutton_send).performClick();
		// Sending runs off the main thread; the test waits until the composer finishes itself.
		AppTestSupport.waitFor(write::isFinishing);
	}

	@Test
	public void diaryWithFaceAndPictureIsPostedAndListed() throws Exception {
		// A newly named user is registered so that the diary list starts out empty.
		AppTestSupport.register(AppTestSupport.newName());
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		home.findViewById(R.id.button_write).performClick();
		Intent fromHome = shadowOf(home).getNextStartedActivity();
		// The write button must open the composer in diary mode, the same extras writeDiary builds
		// by hand.
		assertEquals(NewRecordActivity.class.getName(), fromHome.getComponent().getClassName());
		assertEquals(1, fromHome.getIntExtra("recordtype", 0));

		DiaryActivity diaries = Robolectric.setupActivity(DiaryActivity.class);
		ListView list = diaries.findViewById(R.id.lst_diarylist);
		// The empty list pulled down: the first diary still shows in it.
		AppTestSupport.drag(list, 100, 300);
		AppTestSupport.waitForLoading();
		diaries.findViewById(R.id.imgbutton_write).performClick();
		Intent started = shadowOf(diaries).getNextStartedActivity();
		// The intent DiaryActivity started is kept, so the composer's result can later be
		// delivered back to the list against it.
		NewRecordActivity write = Robolectric.buildActivity(NewRecordActivity.class, started).setup().get();
		AppTestSupport.setText(write, R.id.text_subject, "周末");
		AppTestSupport.setText(write, R.id.text_msgcontent, "去爬山");
		// The face button opens a popup; its first icon appends a bracketed token to the message.
		write.findViewById(R.id.button_facical).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.face_icon_1).performClick();
		// Idles the main looper so the insertion posted by the tap has run before the text is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("去爬山[微笑]", ((TextView) write.findViewById(R.id.text_msgcontent)).getText().toString());
		write.findViewById(R.id.button_imginsert).performClick();
		// Attaches a green PNG through the image popup and the fake gallery.
		pickFromGallery(write, "hill.png", Color.GREEN);
		write.findViewById(R.id.imgbutton_send).performClick();
		AppTestSupport.waitFor(write::isFinishing);

		// Feeding the composer's result code back to the list makes it reload; it must then show
		// exactly the one new diary.
		shadowOf(diaries).receiveResult(started, shadowOf(write).getResultCode(), null);
		AppTestSupport.waitFor(() -> list.getCount() == 1);
		DiaryListItem diary = (DiaryListItem) list.getAdapter().getItem(0);
		assertEquals("周末", diary.getSubject());
		// picflag 1 and a .png picture name show the attached image reached the server with the
		// diary.
		assertEquals(1, diary.getPicflag());
		assertTrue(diary.getPic().endsWith(".png"));

		// Tapping the diary's picture opens the diary, as its text does.
		list.getAdapter().getView(0, null, list).findViewById(R.id.img_album_pic1).performClick();
		Intent open = shadowOf(diaries).getNextStartedActivity();
		assertEquals(DiaryDetailActivity.class.getName(), open.getComponent().getClassName());
		// The detail screen gets the diary's id under the diaryid extra.
		assertEquals(diary.getBlogid(), open.getLongExtra("diaryid", 0));
	}

	@Test
	public void diaryWithPictureIsPostedWhenSentAgainAfterARefusal() throws Exception {
		AppTestSupport.register(AppTestSupport.newName());
		// A composer opened directly in diary mode, without the home or list screens.
		NewRecordActivity write = Robolectric.buildActivity(NewRecordActivity.class,
				new Intent().putExtra("recordtype", 1)).setup().get();
		// Blank subject and text: the server refuses the diary.
		AppTestSupport.setText(write, R.id.text_subject, " ");
		AppTestSupport.setText(write, R.id.text_msgcontent, " ");
		// A blue picture is attached before the refused send, and it stays attached for the second
		// send.
		write.findViewById(R.id.button_imginsert).performClick();
		pickFromGallery(write, "lake.png", Color.BLUE);
		write.findViewById(R.id.imgbutton_send).performClick();
		// The refusal shows up only as a toast; the composer stays open.
		AppTestSupport.waitFor(() -> ShadowToast.showedToast("请输入内容"));
		// Only the text is filled in; the subject is still blank.
		AppTestSupport.setText(write, R.id.text_msgcontent, "去湖边");
		write.findViewById(R.id.imgbutton_send).performClick();
		// Finishing shows the second send, with the same picture, succeeded.
		AppTestSupport.waitFor(write::isFinishing);
	}
}

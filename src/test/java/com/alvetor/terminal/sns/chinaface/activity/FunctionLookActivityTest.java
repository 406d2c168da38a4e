/*
 * Robolectric tests for the popular-content screen, which is opened from the settings screen. Two
 * fresh users each post a mood, a diary and one picture, and then the screen's three tabs are
 * checked by reading the text of every list row. The shows helper polls until the rows contain the
 * given strings, because loads finish asynchronously, and collect walks each row's view tree to
 * gather that text. The second test pulls the records list down and switches to the diary tab
 * before the reload is handled, and then expects the diary adapter to stay in place.
 */
package com.alvetor.terminal.sns.chinaface.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alvetor.terminal.sns.chinaface.AppTestSupport;
import com.alvetor.terminal.sns.chinaface.R;
import com.alvetor.terminal.sns.chinaface.adapter.DiaryListAdapter;
import com.alvetor.terminal.sns.chinaface.entity.blog.AlbumItem;
import com.alvetor.terminal.sns.chinaface.entity.blog.UserItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FunctionLookActivityTest {

	@Test
	public void popularRecordsDiariesAndAlbumsAreListed() throws Exception {
		// Fresh names let this run's posts be told apart from rows created by other tests.
		String a = AppTestSupport.newName(), b = AppTestSupport.newName();
		for (String name : new String[] { a, b }) {
			UserItem user = AppTestSupport.register(name);
			AppTestSupport.send(user, "myapp/cp.php?ac=doing", "op", "add", "message", "心情" + name);
			AppTestSupport.send(user, "myapp/cp.php?ac=blog", "op", "add", "subject", "日记" + name, "message", "正文");
			// A blank 40 by 30 bitmap is saved in the app's cache directory, and its path is
			// passed to the upload screen as picpath.
			File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			PicUpLoadActivity upload = Robolectric.buildActivity(PicUpLoadActivity.class, new Intent()
					.putExtra("picpath", file.getPath()).putExtra("source", 2).putExtra("uid", user.getUid())).setup().get();
			// The upload is driven as a user would do it: tap upload, confirm the dialog, then
			// poll until the activity finishes, which the test takes as the end of the upload.
			upload.findViewById(R.id.button_picupload).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppTestSupport.waitFor(upload::isFinishing);
		}

		FunctionSetActivity settings = Robolectric.setupActivity(FunctionSetActivity.class);
		settings.findViewById(R.id.relative_function_look).performClick();
		// Building from the intent that the settings row started checks that navigation as well.
		FunctionLookActivity look = Robolectric.buildActivity(FunctionLookActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		ListView list = (ListView) look.findViewById(R.id.lst_function_look);
		// The records tab is the one shown first, and both users' moods must appear in it.
		shows(list, "心情" + a, "心情" + b);
		look.findViewById(R.id.button_function_hotblog).performClick();
		shows(list, "日记" + a, "日记" + b);
		look.findViewById(R.id.button_function_hotpic).performClick();
		// Each user uploaded one picture, so each default album reads with a count of 1. Because
		// shows only needs the text once, the owners are then read from the AlbumItem rows to
		// confirm that both users are present.
		shows(list, "默认相册(1)");
		List<String> owners = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			owners.add(((AlbumItem) list.getAdapter().getItem(i)).getUsername());
		}
		assertTrue(owners.containsAll(Arrays.asList(a, b)));

		// Clicking b's row must open AlbumPicsActivity with the owner name and the album name
		// without its count.
		list.performItemClick(list.getAdapter().getView(owners.indexOf(b), null, list), owners.indexOf(b), 0);
		Intent open = shadowOf(look).getNextStartedActivity();
		assertEquals(AlbumPicsActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(b, open.getStringExtra("albumuser"));
		assertEquals("默认相册", open.getStringExtra("albumname"));
	}

	@Test
	public void recordsComingBackAfterTheDiaryTabWasChosenAreNotShown() throws Exception {
		String name = AppTestSupport.newName();
		UserItem user = AppTestSupport.register(name);
		AppTestSupport.send(user, "myapp/cp.php?ac=doing", "op", "add", "message", "心情" + name);
		AppTestSupport.send(user, "myapp/cp.php?ac=blog", "op", "add", "subject", "日记" + name, "message", "正文");
		FunctionLookActivity look = Robolectric.setupActivity(FunctionLookActivity.class);
		ListView list = (ListView) look.findViewById(R.id.lst_function_look);
		// Waiting for the mood ensures the first load has finished before the pull starts a second
		// one.
		shows(list, "心情" + name);
		// A pull down reloads the records; their reply is back but not yet handled when the diary
		// tab is chosen.
		AppTestSupport.drag(list, 100, 300);
		// The sleep gives the pulled reload time to come back before the tab switch; without it
		// the switch would happen before the reply and the case would not be exercised.
		Thread.sleep(1000);
		look.findViewById(R.id.button_function_hotblog).performClick();
		shows(list, "日记" + name);
		// If the late records reply were applied, the list would hold another adapter instead of
		// DiaryListAdapter.
		assertTrue(list.getAdapter() instanceof DiaryListAdapter);
	}

	/** Waits until the list's rows show every one of texts. */
	private static void shows(ListView list, String... texts) {
		// Each row is inflated fresh with no recycled view. The adapter can be null before the
		// first load, and in that case nothing is collected and the wait goes on.
		AppTestSupport.waitFor(() -> {
			StringBuilder seen = new StringBuilder();
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				collect(list.getAdapter().getView(i, null, list), seen);
			}
			// Each text is matched as a substring of all row text joined by newlines, so order is
			// not checked and one row may satisfy several texts.
			for (String text : texts) {
				if (seen.indexOf(text) < 0) {
					return false;
				}
			}
			return true;
		});
	}

	/**
	 * This is a depth-first walk that appends each TextView's text and a newline. Buttons and
	 * EditTexts are TextViews, so their text counts too, while other leaf views add nothing.
	 */
	private static void collect(View view, StringBuilder seen) {
		if (view instanceof TextView) {
			seen.append(((TextView) view).getText()).append('\n');
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), seen);
			}
		}
	}
}

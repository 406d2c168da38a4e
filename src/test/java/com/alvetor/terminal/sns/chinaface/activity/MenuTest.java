/*
 * Walks the option menu through four sections, from home to messages, person, settings and back to
 * home, and checks that each started intent names the expected activity. Back on the first home
 * screen then brings up an exit confirmation, and its negative button must leave the screen open.
 */
package com.alvetor.terminal.sns.chinaface.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.alvetor.terminal.sns.chinaface.AppTestSupport;
import com.alvetor.terminal.sns.chinaface.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Test
	public void menuMovesBetweenSectionsAndBackOnHomeAsksFirst() throws Exception {
		AppTestSupport.register(AppTestSupport.newName());
		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		MessageActivity message = open(home, R.id.menuitem_message, MessageActivity.class);
		PersonActivity person = open(message, R.id.menuitem_friend, PersonActivity.class);
		FunctionSetActivity set = open(person, R.id.menuitem_set, FunctionSetActivity.class);
		open(set, R.id.menuitem_home, HomeActivity.class);

		// A key-down event alone must bring up the confirmation dialog.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(home.getString(R.string.title_confirmexit), shadowOf(dialog).getMessage());
		// The negative button must dismiss the dialog without finishing home.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(home.isFinishing());
	}

	private static <T extends Activity> T open(Activity from, int item, Class<T> to) {
		// Each step reads the intent from the screen whose menu was clicked and builds the next
		// screen from it, so every hop is checked from the screen that started it.
		shadowOf(from).clickMenuItem(item);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(to.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(to, intent).setup().get();
	}
}

/*
 * Tests the sign-in screen. An empty name is refused with a toast; a good sign-in stores the user
 * in user.db and opens the home screen; a wrong password shows the failure toast; and a remembered
 * user skips the form at the next start. The signIn helper fills both fields, optionally ticks the
 * remember box and taps sign in. waitForStart polls until another activity has been started,
 * because the sign-in answer arrives asynchronously.
 */
package com.alvetor.terminal.sns.chinaface.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alvetor.terminal.sns.chinaface.AppTestSupport;
import com.alvetor.terminal.sns.chinaface.R;
import com.alvetor.terminal.sns.chinaface.entity.blog.UserItem;
import com.alvetor.terminal.sns.chinaface.util.UserHelp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Test
	public void emptyUserNameShowsToastAndStays() {
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		activity.findViewById(R.id.button_loginbutton).performClick();
		// The empty-name toast reuses the user-name label string.
		assertEquals(activity.getString(R.string.username), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// No intent may have been started, so the screen neither opened home nor closed.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void signInStoresTheUserAndOpensHome() throws Exception {
		String name = AppTestSupport.newName();
		long uid = AppTestSupport.register(name).getUid();
		LoginActivity activity = signIn(name, "secret", false);
		Intent home = waitForStart(activity);
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		UserItem stored = UserHelp.getUsingUser("user.db", activity, 0);
		assertEquals(uid, stored.getUid());
		assertEquals(name, stored.getLoginname());
		// The stored password must differ from the typed text, so it is not kept as entered.
		assertNotEquals("secret", stored.getPassword());
	}

	@Test
	public void wrongPasswordShowsLoginFailed() throws Exception {
		String name = AppTestSupport.newName();
		AppTestSupport.register(name);
		LoginActivity activity = signIn(name, "wrong", false);
		AppTestSupport.waitFor(() -> activity.getString(R.string.loginfailed).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void rememberedUserIsSignedInAtNextStart() throws Exception {
		String name = AppTestSupport.newName();
		AppTestSupport.register(name);
		// Waiting for the start lets the remembered sign-in finish before the next LoginActivity
		// is created.
		waitForStart(signIn(name, "secret", true));
		LoginActivity next = Robolectric.setupActivity(LoginActivity.class);
		// On the next start the activity must finish during setup and open home without any tap.
		assertTrue(next.isFinishing());
		assertEquals(HomeActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
	}

	private static LoginActivity signIn(String name, String password, boolean remember) {
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		AppTestSupport.setText(activity, R.id.edittext_loginname, name);
		AppTestSupport.setText(activity, R.id.edittext_loginpaswd, password);
		if (remember) {
			// A click toggles the box, so a single tap is the only thing that sets remember.
			activity.findViewById(R.id.chb_logincheckbox).performClick();
		}
		activity.findViewById(R.id.button_loginbutton).performClick();
		return activity;
	}

	private static Intent waitForStart(LoginActivity activity) {
		// peek leaves the intent in the queue, so the get that follows returns it.
		AppTestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}
}

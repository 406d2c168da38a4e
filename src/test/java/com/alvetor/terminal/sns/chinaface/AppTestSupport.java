package com.alvetor.terminal.sns.chinaface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.alvetor.terminal.sns.chinaface.activity.LoginActivity;
import com.alvetor.terminal.sns.chinaface.activity.PersonActivity;
import com.alvetor.terminal.sns.chinaface.activity.RegisterActivity;
import com.alvetor.terminal.sns.chinaface.entity.ApplicationConstant;
import com.alvetor.terminal.sns.chinaface.entity.blog.UserItem;
import com.alvetor.terminal.sns.chinaface.network.RequestConstructor;
import com.alvetor.terminal.sns.chinaface.util.handler.CommonResultHandler;
import com.alvetor.terminal.sns.chinaface.util.saxparser.CommonParser;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stub.SnsServer;

/**
 * What the tests share: the server stand-in the app is pointed at, waiting for the app's
 * background requests, and a user registered through the app's own register screen.
 */
public final class AppTestSupport {

	private static SnsServer server;
	private static final AtomicInteger users = new AtomicInteger();

	private AppTestSupport() {
	}

	/**
	 * Synchronized and guarded, so one stub server serves every test in the JVM. Setting the
	 * property redirects ApplicationConfig, which reads it on each call.
	 */
	public static synchronized void startServer() throws IOException {
		if (server == null) {
			server = SnsServer.start();
			System.setProperty("chinaface.baseurl", server.baseUrl());
		}
	}

	/** Runs the main looper until done holds, for at most ten seconds. */
	public static void waitFor(BooleanSupplier done) {
		// The app's background threads post their results to the main looper. idle() runs them
		// here, and the loop sleeps 20 ms between checks.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				// fail throws, so this ends the wait with an assertion error.
				fail("timed out");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** A new user name, unique in this run. */
	public static String newName() {
		// The counter keeps names apart within a run, and the nanoTime part varies them between
		// runs. Example: nanoTime ending in 12345 on the third call gives "user123453".
		return "user" + System.nanoTime() % 100000 + users.incrementAndGet();
	}

	/**
	 * Registers name with password "secret" on the register screen, which opens PersonActivity; the
	 * app then holds the user.
	 */
	public static UserItem register(String name) throws IOException {
		// The server must be running, and its address set, before the screen sends anything.
		startServer();
		RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
		setText(activity, R.id.edittext_regeditname, name);
		setText(activity, R.id.edittext_regeditpswd, "secret");
		setText(activity, R.id.edittext_reregeditpswd, "secret");
		setText(activity, R.id.edittext_regeditemail, name + "@example.com");
		setText(activity, R.id.edittext_regeditrealname, name);
		activity.findViewById(R.id.button_regeditbutton).performClick();
		// The register screen finishes itself once the reply has arrived and PersonActivity has
		// been started.
		waitFor(activity::isFinishing);
		assertEquals(PersonActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		return ((ApplicationConstant) RuntimeEnvironment.getApplication()).getLoginUser();
	}

	/** Signs name (password "secret") in on the login screen; the app then holds that user. */
	public static void signIn(String name) {
		// The server must already be started, for example by register; this method does not start
		// it.
		LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
		setText(activity, R.id.edittext_loginname, name);
		setText(activity, R.id.edittext_loginpaswd, "secret");
		// Cleared so the wait below sees only the screen started by this click.
		shadowOf(activity).clearNextStartedActivities();
		activity.findViewById(R.id.button_loginbutton).performClick();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
	}

	/**
	 * Sends one request as user the way the screens do (RequestConstructor, CommonParser on a new
	 * thread, CommonResultHandler) with name/value pairs, and returns the reply's status (arg1).
	 */
	public static int send(UserItem user, String suburl, String... nameValues) throws Exception {
		RequestConstructor rc = new RequestConstructor("POST", suburl);
		// nameValues must hold name/value pairs; an odd count throws
		// ArrayIndexOutOfBoundsException on the last name.
		for (int i = 0; i < nameValues.length; i += 2) {
			rc.setRequestParameter(nameValues[i], nameValues[i + 1]);
		}
		rc.setRequestParameter("myuid", "" + user.getUid());
		rc.setRequestParameter("myauth", user.getMyAuth());
		rc.setRequestParameter("version", "CF_SNS_C201104180");
		AtomicReference<Message> reply = new AtomicReference<Message>();
		new Thread(new CommonParser(rc, new CommonResultHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Copied, because the looper recycles msg once handleMessage returns.
				reply.set(Message.obtain(msg));
			}
		}))).start();
		waitFor(() -> reply.get() != null);
		return reply.get().arg1;
	}

	/** A finger on view from y fromY to toY: a short tap when they are equal, else a pull or a push. */
	public static void drag(View view, float fromY, float toY) {
		// Down, one move at the midpoint and up, 50 ms apart at x 50. Example: 100 to 400 passes
		// through 250.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, (fromY + toY) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, toY, 0));
	}

	/** After a pull or a push on a shown list: runs the main looper until its loading popup has closed. */
	public static void waitForLoading() {
		// A popup must have been shown before this is called; with none shown,
		// getLatestPopupWindow gives nothing to check.
		waitFor(() -> !shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	public static void setText(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}
}

package com.alvetor.terminal.sns.chinaface;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.alvetor.terminal.sns.chinaface.activity.RegisterActivity;
import com.alvetor.terminal.sns.chinaface.entity.ApplicationConstant;
import com.alvetor.terminal.sns.chinaface.entity.blog.UserItem;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;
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

	public static synchronized void startServer() throws IOException {
		if (server == null) {
			server = SnsServer.start();
			System.setProperty("chinaface.baseurl", server.baseUrl());
		}
	}

	/** Runs the main looper until done holds, for at most ten seconds. */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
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
		return "user" + System.nanoTime() % 100000 + users.incrementAndGet();
	}

	/** Registers name with password "secret" on the register screen; the app then holds the user. */
	public static UserItem register(String name) throws IOException {
		startServer();
		RegisterActivity activity = Robolectric.setupActivity(RegisterActivity.class);
		setText(activity, R.id.edittext_regeditname, name);
		setText(activity, R.id.edittext_regeditpswd, "secret");
		setText(activity, R.id.edittext_reregeditpswd, "secret");
		setText(activity, R.id.edittext_regeditemail, name + "@example.com");
		setText(activity, R.id.edittext_regeditrealname, name);
		activity.findViewById(R.id.button_regeditbutton).performClick();
		waitFor(activity::isFinishing);
		return ((ApplicationConstant) RuntimeEnvironment.getApplication()).getUser_2();
	}

	public static void setText(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}
}

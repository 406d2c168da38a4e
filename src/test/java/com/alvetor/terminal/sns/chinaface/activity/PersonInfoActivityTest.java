/*
 * Robolectric tests of the profile editor reached from the home screen's details button: the hobby
 * text, the birthday picker, the name dialog and a camera avatar are saved and then read back by a
 * freshly opened editor. camera plays the camera app by writing a 40 by 30 PNG to the file the
 * editor asks for, or by cancelling, and the avatar check later looks for that width. open waits
 * for the displayed name, so each check runs after the profile has loaded. A third test points the
 * server URL at a closed local port to show that save does nothing before a profile exists.
 */
package com.alvetor.terminal.sns.chinaface.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvetor.terminal.sns.chinaface.AppTestSupport;
import com.alvetor.terminal.sns.chinaface.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonInfoActivityTest {

	@Test
	public void profileEditsAndCameraAvatarAreSavedAndShownAgain() throws Exception {
		String name = AppTestSupport.newName();
		AppTestSupport.register(name);
		PersonActivity home = Robolectric.setupActivity(PersonActivity.class);
		AppTestSupport.waitFor(() -> name.equals(text(home, R.id.label_username)));
		home.findViewById(R.id.button_persondetails).performClick();
		// The details intent is kept and reused later to open a fresh editor on the same profile.
		Intent details = shadowOf(home).getNextStartedActivity();
		PersonInfoActivity info = open(details, name);

		// A cancelled capture comes first; the last assertion checks that a certain toast never
		// appeared, so cancelling must not trigger it.
		camera(info, Activity.RESULT_CANCELED);
		AppTestSupport.setText(info, R.id.edittext_persondetails_change, "喜欢爬山");
		info.findViewById(R.id.button_person_borthsign).performClick();
		AlertDialog date = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) date.findViewById(R.id.date)).updateDate(1990, 4, 17);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.waitFor(() -> "1990年5月17日".equals(text(info, R.id.label_personborth)));
		info.findViewById(R.id.button_personinfo_save).performClick();
		AppTestSupport.waitFor(() -> ShadowToast.showedToast("保存成功"));

		// A real capture this time, so this save also carries an avatar.
		camera(info, Activity.RESULT_OK);
		info.findViewById(R.id.label_personsign_change).performClick();
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) rename.findViewById(R.id.edittext_person_note)).setText("王小明");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The dialog's positive button must copy the new name onto the label.
		AppTestSupport.waitFor(() -> "王小明".equals(text(info, R.id.label_personsign_change)));
		// Toasts are counted so the wait below needs two new ones from this save, one of them the
		// text checked.
		int toasts = ShadowToast.shownToastCount();
		info.findViewById(R.id.button_personinfo_save).performClick();
		AppTestSupport.waitFor(() -> ShadowToast.showedToast("头像已更新") && ShadowToast.shownToastCount() == toasts + 2);

		// Reopening waits for the new name, so the values below come from the saved profile.
		PersonInfoActivity again = open(details, "王小明");
		assertEquals("喜欢爬山", text(again, R.id.edittext_persondetails_change));
		assertEquals("1990年5月17日", text(again, R.id.label_personborth));
		ImageView head = (ImageView) again.findViewById(R.id.imageswitch_personhead_change);
		AppTestSupport.waitFor(() -> {
			Drawable d = head.getDrawable();
			// A width of 40 matches the PNG the fake camera wrote, so the shown avatar is the
			// captured one and not a default image.
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 40;
		});
		assertFalse(ShadowToast.showedToast("没有收到图片"));
	}

	@Test
	public void cancelledBirthdayPickerLeavesTheBirthdayUnset() throws Exception {
		String name = AppTestSupport.newName();
		AppTestSupport.register(name);
		PersonActivity home = Robolectric.setupActivity(PersonActivity.class);
		home.findViewById(R.id.button_persondetails).performClick();
		Intent details = shadowOf(home).getNextStartedActivity();
		PersonInfoActivity info = open(details, name);
		info.findViewById(R.id.button_person_borthsign).performClick();
		AlertDialog date = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) date.findViewById(R.id.date)).updateDate(1990, 4, 17);
		// The negative button cancels the picker; the date set on it must not be kept.
		date.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppTestSupport.setText(info, R.id.edittext_persondetails_change, "喜欢游泳");
		info.findViewById(R.id.button_personinfo_save).performClick();
		AppTestSupport.waitFor(() -> ShadowToast.showedToast("保存成功"));

		PersonInfoActivity again = open(details, name);
		assertEquals("喜欢游泳", text(again, R.id.edittext_persondetails_change));
		// An empty label shows no birthday was saved along with the hobby.
		assertEquals("", text(again, R.id.label_personborth));
	}

	@Test
	public void saveBeforeTheProfileHasLoadedDoesNothing() throws Exception {
		AppTestSupport.register(AppTestSupport.newName());
		// The server URL is saved so the finally block can restore it for later tests.
		String server = System.getProperty("chinaface.baseurl");
		// Port 1 on the local host: the profile request fails.
		System.setProperty("chinaface.baseurl", "http://127.0.0.1:1/mobile/");
		try {
			PersonInfoActivity info = Robolectric.setupActivity(PersonInfoActivity.class);
			// Any toast marks that the failed load has been handled.
			AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			info.findViewById(R.id.button_personinfo_save).performClick();
			// With no profile loaded, save must neither send nor close the editor.
			assertFalse(info.isFinishing());
		} finally {
			System.setProperty("chinaface.baseurl", server);
		}
	}

	/** Opens the avatar popup and plays the camera: it writes a picture to the asked-for file, or is cancelled. */
	private static void camera(PersonInfoActivity info, int result) throws Exception {
		// The right-hand button opens the avatar popup; its camera button starts the capture.
		info.findViewById(R.id.button_person_rightsign).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.button_headcamera).performClick();
		Intent camera = shadowOf(info).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		if (result == Activity.RESULT_OK) {
			// Writes where the capture intent's EXTRA_OUTPUT Uri points, as a camera app would.
			try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
				Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		// The data intent is null: the editor has to find the picture in the file it named, not in
		// the result.
		shadowOf(info).receiveResult(camera, result, null);
	}

	private static PersonInfoActivity open(Intent intent, String name) {
		PersonInfoActivity info = Robolectric.buildActivity(PersonInfoActivity.class, intent).setup().get();
		// Blocks until the name label shows the expected name, which also shows the profile has
		// loaded.
		AppTestSupport.waitFor(() -> name.equals(text(info, R.id.label_personsign_change)));
		return info;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}

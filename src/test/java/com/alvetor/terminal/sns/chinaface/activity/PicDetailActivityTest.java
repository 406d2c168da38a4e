/*
 * Robolectric tests of the picture detail screen: renaming, saving to the device's DCIM folder and
 * deleting a picture of the viewer's own. Pictures are uploaded and opened through helpers in
 * AlbumListActivityTest, the detail screen is built from the intent the album screen started, and
 * its result is delivered back to the album so the reload can be checked. A second test points the
 * server at a closed local port and checks that no tap on the screen acts before the picture has
 * loaded.
 */
package com.alvetor.terminal.sns.chinaface.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alvetor.terminal.sns.chinaface.AppTestSupport;
import com.alvetor.terminal.sns.chinaface.R;
import com.alvetor.terminal.sns.chinaface.entity.blog.AlbumItem;
import com.alvetor.terminal.sns.chinaface.entity.blog.PictureItem;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicDetailActivityTest {

	@Test
	public void renameSaveAndDeleteMyPicture() throws Exception {
		AppTestSupport.register(AppTestSupport.newName());
		// Two pictures with distinct colours and titles, so the checks after delete can tell which
		// one is left.
		AlbumListActivityTest.uploadPicture("sky.png", Color.RED, "天");
		AlbumListActivityTest.uploadPicture("sea.png", Color.BLUE, "海");
		AlbumPicsActivity pics = AlbumListActivityTest.openAlbum(AlbumListActivityTest.myAlbums(), 2);
		// The intent the album screen started is kept, so the detail screen's result can be sent
		// back against it.
		Intent open = AlbumListActivityTest.tapPicture(pics);
		PicDetailActivity detail = Robolectric.buildActivity(PicDetailActivity.class, open).setup().get();
		TextView title = detail.findViewById(R.id.label_imgdesc);
		// The title label adds a prefix to the picture's title; the sea picture is the one opened.
		AppTestSupport.waitFor(() -> title.getText().toString().equals("标题：海"));
		assertNotNull(((ImageView) detail.findViewById(R.id.img_picdetail)).getDrawable());

		// Tapping the title opens the rename dialog.
		title.performClick();
		AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) rename.findViewById(R.id.edittext_person_note)).setText("大海");
		rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.waitFor(() -> title.getText().toString().equals("标题：大海"));

		// The device: its storage is mounted and has a DCIM folder. Under Robolectric the app's
		// "/sdcard/DCIM/Camera" is that path on the host.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Creates DCIM but not Camera, so the save has to create the Camera folder itself.
		new File("/sdcard/DCIM").mkdirs();
		File saved = new File("/sdcard/DCIM/Camera/sea.png");
		// Clears a file left by an earlier run, so its presence later proves this save wrote it.
		saved.delete();
		detail.findViewById(R.id.img_picsave).performClick();
		// The tap returns before the download: the picture is written once its reply reaches the screen.
		assertFalse(saved.exists());
		AppTestSupport.waitFor(saved::exists);
		// The saved pixel is blue, the colour the sea picture was uploaded with.
		assertEquals(Color.BLUE, BitmapFactory.decodeFile(saved.getPath()).getPixel(0, 0));
		saved.delete();

		// Delete needs a confirmation; the positive button confirms it and the screen then
		// finishes.
		detail.findViewById(R.id.button_delpic).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppTestSupport.waitFor(detail::isFinishing);
		// The latest popup before the result is kept, so a new loading popup can be told apart
		// from it.
		PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Delivering the detail screen's result makes the album screen reload, which opens a new
		// loading popup.
		shadowOf(pics).receiveResult(open, shadowOf(detail).getResultCode(), null);
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow reload = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertNotSame(before, reload);
		// Waits for the reload to end, so the album's adapter below holds fresh data.
		AppTestSupport.waitFor(() -> !reload.isShowing());
		// The album holds just the other picture, once, and shows it.
		Gallery gallery = pics.findViewById(R.id.gallery_albumpics);
		assertEquals(1, gallery.getAdapter().getCount());
		assertEquals("天", ((PictureItem) gallery.getAdapter().getItem(0)).getTitle());
		// Idles the main looper so the image switcher has shown the remaining picture before its
		// colour is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Color.RED, AlbumListActivityTest.shownColor(pics.findViewById(R.id.imgswitcher_piczoom)));
		ListView albums = AlbumListActivityTest.myAlbums().findViewById(R.id.lst_albumlist);
		AppTestSupport.waitFor(() -> albums.getAdapter() != null);
		// The album list also reports one picture in the album.
		assertEquals(1, ((AlbumItem) albums.getAdapter().getItem(0)).getPicnum());
	}

	@Test
	public void tapsBeforeThePictureHasLoadedDoNothing() throws Exception {
		// The uid is kept so the intent can name the viewer as the picture's owner.
		long uid = AppTestSupport.register(AppTestSupport.newName()).getUid();
		String server = System.getProperty("chinaface.baseurl");
		System.setProperty("chinaface.baseurl", "http://127.0.0.1:1/mobile/");
		try {
			PicDetailActivity detail = Robolectric.buildActivity(PicDetailActivity.class,
					new Intent().putExtra("picid", 1L).putExtra("picownerid", uid)).setup().get();
			AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
			// Storage is mounted, so a refused save comes only from the missing picture.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			detail.findViewById(R.id.img_picsave).performClick();
			detail.findViewById(R.id.label_imgdesc).performClick();
			detail.findViewById(R.id.button_delpic).performClick();
			// Neither the rename nor the delete tap may open a dialog while no picture has loaded.
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
		} finally {
			// Restores the real server URL for the tests that follow.
			System.setProperty("chinaface.baseurl", server);
		}
	}
}

/*
 * Robolectric tests for the photo features: uploading through the preview screen, the album list,
 * an album's gallery with its large switcher picture, zooming, and a failed upload. The static
 * helpers are shared with other test classes: uploadPicture and upload drive the preview's title
 * dialog, myAlbums and openAlbum walk from my home page to an album's gallery, and tap sends raw
 * touch events so gesture handling sees single or double taps. Each test registers a fresh user
 * first, so the counts asserted are of that test's uploads alone.
 */
package com.alvetor.terminal.sns.chinaface.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;

import com.alvetor.terminal.sns.chinaface.AppTestSupport;
import com.alvetor.terminal.sns.chinaface.R;
import com.alvetor.terminal.sns.chinaface.entity.blog.AlbumItem;
import com.alvetor.terminal.sns.chinaface.entity.blog.PictureItem;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlbumListActivityTest {

	/**
	 * Writes a solid 40x30 image of one colour; tests later read pixel (0, 0) to tell pictures
	 * apart by colour.
	 */
	static void writePng(File file, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Gives the preview screen's upload its title and waits until it has opened the album list. */
	static Intent upload(PicUpLoadActivity preview, String title) {
		preview.findViewById(R.id.button_picupload).performClick();
		// The upload button opens a title dialog, taken here as the latest alert dialog since
		// nothing else opens one in between.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.edittext_person_note)).setText(title);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The failed-upload test shows the preview stays open when the request fails, so waiting
		// on isFinishing holds the test until the upload's reply was handled; the activity it then
		// started can be read.
		AppTestSupport.waitFor(preview::isFinishing);
		return shadowOf(preview).getNextStartedActivity();
	}

	/** Uploads a picture as a photo just taken: the preview screen with the camera file's path. */
	static void uploadPicture(String name, int color, String title) throws Exception {
		// The file sits in the app's cache dir; the extras picpath, source and uid are the ones
		// the preview is given for a camera photo.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		writePng(file, color);
		upload(Robolectric.buildActivity(PicUpLoadActivity.class, new Intent().putExtra("picpath", file.getPath())
				.putExtra("source", 2).putExtra("uid", 0L)).setup().get(), title);
	}

	/**
	 * Sends times down/up pairs at (10, 10), down times 100 ms apart and each press 20 ms long:
	 * for times 2, downs at start and start+100, ups at start+20 and start+120, within Android's
	 * default double-tap timeout. Idling the main looper one second lets a pending single-tap
	 * confirmation and other delayed messages run.
	 */
	static void tap(View view, int times) {
		long start = SystemClock.uptimeMillis();
		for (int i = 0; i < times; i++) {
			long down = start + i * 100;
			view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, 10, 10, 0));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The colour of the picture a switcher shows; Robolectric's ViewAnimator shadow has it always fill the second view. */
	static int shownColor(ImageSwitcher switcher) {
		// For writePng's solid images pixel (0, 0) is the whole picture's colour; a drawable that
		// is not a BitmapDrawable throws ClassCastException.
		return ((BitmapDrawable) ((ImageView) switcher.getChildAt(1)).getDrawable()).getBitmap().getPixel(0, 0);
	}

	/** My albums as reached from my home page's album count. */
	static AlbumListActivity myAlbums() {
		// My home page is opened with no extras, and the intent its album button starts is
		// replayed into a new AlbumListActivity.
		PersonActivity person = Robolectric.setupActivity(PersonActivity.class);
		person.findViewById(R.id.button_personalbum).performClick();
		return Robolectric.buildActivity(AlbumListActivity.class, shadowOf(person).getNextStartedActivity()).setup().get();
	}

	/** Opens the first album of albums and waits until its gallery has count pictures. */
	static AlbumPicsActivity openAlbum(AlbumListActivity albums, int count) {
		ListView list = albums.findViewById(R.id.lst_albumlist);
		// The adapter is waited for because it is null until the album list has been filled.
		AppTestSupport.waitFor(() -> list.getAdapter() != null);
		// performItemClick needs a row view; a freshly built one from getView(0) is passed as the
		// clicked view.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// visible() attaches the window so the gallery and switcher lay out their children, which
		// shownColor and tap read.
		AlbumPicsActivity pics = Robolectric.buildActivity(AlbumPicsActivity.class, shadowOf(albums).getNextStartedActivity()).setup().visible().get();
		Gallery gallery = pics.findViewById(R.id.gallery_albumpics);
		AppTestSupport.waitFor(() -> gallery.getAdapter() != null && gallery.getAdapter().getCount() == count);
		return pics;
	}

	/** A single tap on the large picture of an album screen: the picture detail it asks for. */
	static Intent tapPicture(AlbumPicsActivity pics) {
		tap(pics.findViewById(R.id.imgswitcher_piczoom), 1);
		return shadowOf(pics).getNextStartedActivity();
	}

	@Test
	public void browseAlbumsPicturesAndZoom() throws Exception {
		AppTestSupport.register(AppTestSupport.newName());
		// Two uploads by the same user land in one album, so its row reports 2 pictures.
		uploadPicture("red.png", Color.RED, "红");
		uploadPicture("blue.png", Color.BLUE, "蓝");

		AlbumListActivity albums = myAlbums();
		ListView list = albums.findViewById(R.id.lst_albumlist);
		AppTestSupport.waitFor(() -> list.getAdapter() != null);
		assertEquals(2, ((AlbumItem) list.getAdapter().getItem(0)).getPicnum());
		AlbumPicsActivity pics = openAlbum(albums, 2);
		Gallery gallery = pics.findViewById(R.id.gallery_albumpics);
		// Each picture's cached file in the private pic_cache dir is named by its picid; a nonzero
		// length shows it was written.
		File cache = pics.getDir("pic_cache", Context.MODE_PRIVATE);
		for (int i = 0; i < 2; i++) {
			assertTrue(new File(cache, "" + ((PictureItem) gallery.getAdapter().getItem(i)).getPicid()).length() > 0);
		}
		// The gallery lists newest first, so position 1 is the red picture uploaded first; idling
		// lets the selection reach the switcher.
		gallery.setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		ImageSwitcher big = pics.findViewById(R.id.imgswitcher_piczoom);
		assertEquals(Color.RED, shownColor(big));

		// A double tap on the large picture starts the zoom screen for the selected picture's id.
		tap(big, 2);
		Intent zoomIntent = shadowOf(pics).getNextStartedActivity();
		assertEquals(((PictureItem) gallery.getAdapter().getItem(1)).getPicid(), zoomIntent.getLongExtra("picid", 0));
		PicZoomActivity zoom = Robolectric.buildActivity(PicZoomActivity.class, zoomIntent).setup().get();
		ImageSwitcher zoomed = zoom.findViewById(R.id.imgswitcher_piczoom);
		// The zoom screen fills its picture asynchronously, and shownColor would fail on a null
		// drawable, so it is waited for.
		AppTestSupport.waitFor(() -> ((ImageView) zoomed.getChildAt(1)).getDrawable() != null);
		assertEquals(Color.RED, shownColor(zoomed));
	}

	@Test
	public void galleryCellsShowUpBeforeTheirThumbnails() throws Exception {
		AppTestSupport.register(AppTestSupport.newName());
		uploadPicture("green.png", Color.GREEN, "绿");
		uploadPicture("white.png", Color.WHITE, "白");
		// Straight to my albums: no feed row fetches the older, green picture first.
		AlbumListActivity albums = Robolectric.setupActivity(AlbumListActivity.class);
		ListView list = albums.findViewById(R.id.lst_albumlist);
		AppTestSupport.waitFor(() -> list.getAdapter() != null);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Only create() runs here, so the hierarchy listener is attached before start and resume
		// let the gallery add its first cells.
		ActivityController<AlbumPicsActivity> pics = Robolectric.buildActivity(AlbumPicsActivity.class, shadowOf(albums).getNextStartedActivity()).create();
		// Each cell the gallery adds, and whether it was green then.
		Map<ImageView, Boolean> cells = new LinkedHashMap<>();
		((Gallery) pics.get().findViewById(R.id.gallery_albumpics)).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			public void onChildViewAdded(View parent, View child) {
				// putIfAbsent keeps the state from the first time a cell was added, so a later
				// re-add of the same view, after the thumbnail is set, does not overwrite it.
				cells.putIfAbsent((ImageView) child, green((ImageView) child));
			}

			public void onChildViewRemoved(View parent, View child) {
			}
		});
		pics.start().postCreate(null).resume().visible();
		// The wait ends once some cell shows the green thumbnail.
		AppTestSupport.waitFor(() -> cells.keySet().stream().anyMatch(AlbumListActivityTest::green));
		// The thumbnail is fetched on another thread, so the first cell to show it came without it.
		assertFalse(cells.get(cells.keySet().stream().filter(AlbumListActivityTest::green).findFirst().get()));
	}

	/**
	 * Only a BitmapDrawable with a GREEN corner pixel counts; a null or other drawable gives
	 * false.
	 */
	private static boolean green(ImageView cell) {
		return cell.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) cell.getDrawable()).getBitmap().getPixel(0, 0) == Color.GREEN;
	}

	@Test
	public void uploadFromAlbumsAndFromHomeCameraShowsInAlbum() throws Exception {
		AppTestSupport.register(AppTestSupport.newName());
		AlbumListActivity albums = Robolectric.setupActivity(AlbumListActivity.class);
		// The upload sign starts a picker, answered by NewRecordActivityTest.pickFromGallery with
		// a green image.
		albums.findViewById(R.id.imgbutton_picupsign).performClick();
		NewRecordActivityTest.pickFromGallery(albums, "green.png", Color.GREEN);
		PicUpLoadActivity preview = Robolectric.buildActivity(PicUpLoadActivity.class, shadowOf(albums).getNextStartedActivity()).setup().get();
		Intent after = upload(preview, "绿");
		// An upload started from the album screen ends by starting the album list again.
		assertEquals(AlbumListActivity.class.getName(), after.getComponent().getClassName());

		HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
		home.findViewById(R.id.button_camera).performClick();
		// The camera button opens a popup; its head-camera button starts the capture intent.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.button_headcamera).performClick();
		Intent camera = shadowOf(home).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// Writing an image at EXTRA_OUTPUT plays the camera, and RESULT_OK hands it back so home
		// starts the preview.
		writePng(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.YELLOW);
		shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
		preview = Robolectric.buildActivity(PicUpLoadActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		after = upload(preview, "黄");

		// Both uploads go to the first album, newest first: yellow at 0, green at 1.
		AlbumPicsActivity pics = openAlbum(Robolectric.buildActivity(AlbumListActivity.class, after).setup().get(), 2);
		Gallery gallery = pics.findViewById(R.id.gallery_albumpics);
		assertEquals("黄", ((PictureItem) gallery.getAdapter().getItem(0)).getTitle());
		assertEquals("绿", ((PictureItem) gallery.getAdapter().getItem(1)).getTitle());
	}

	@Test
	public void failedUploadShowsToastAndClosesLoading() throws Exception {
		AppTestSupport.register(AppTestSupport.newName());
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lost.png");
		writePng(file, Color.RED);
		PicUpLoadActivity preview = Robolectric.buildActivity(PicUpLoadActivity.class, new Intent().putExtra("picpath", file.getPath())
				.putExtra("source", 2).putExtra("uid", 0L)).setup().get();
		String server = System.getProperty("chinaface.baseurl");
		// Nothing listens on port 1 of localhost, so the upload's request fails to connect;
		// finally restores the property so later requests reach the server again.
		System.setProperty("chinaface.baseurl", "http://127.0.0.1:1/mobile/");
		try {
			preview.findViewById(R.id.button_picupload).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppTestSupport.waitFor(() -> "网络连接失败，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			System.setProperty("chinaface.baseurl", server);
		}
		// After the failure the loading popup is closed and the preview stays open for a retry.
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		assertFalse(preview.isFinishing());
	}
}

package com.alvetor.terminal.sns.chinaface;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvetor.terminal.sns.chinaface.activity.*;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import stub.SnsServer;

// TEMPORARY smoke check of the layouts; to be deleted.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TmpLayoutScreensTest {

	static void waitFor(BooleanSupplier c) throws Exception {
		for (int i = 0; i < 200 && !c.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void settle() throws Exception {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	<T extends Activity> T open(Class<T> c, Intent i, String shot) throws Exception {
		i.setClass(RuntimeEnvironment.getApplication(), c);
		T a = Robolectric.buildActivity(c, i).setup().get();
		settle();
		show(a, shot);
		return a;
	}

	static void show(Activity a, String shot) throws Exception {
		View root = a.getWindow().getDecorView();
		System.out.println("=== " + a.getClass().getSimpleName() + " " + shot);
		print(root, "");
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream("target/tmp_" + shot + ".png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static void print(View v, String ind) {
		if (!v.isShown())
			return;
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			System.out.println(ind + v.getClass().getSimpleName() + " " + (t.getText().length() > 0 ? t.getText() : "[" + t.getHint() + "]"));
		} else if (v instanceof ListView) {
			System.out.println(ind + "ListView rows=" + ((ListView) v).getCount());
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), ind + " ");
	}

	@Test
	public void inflateEach() throws Exception {
		android.view.LayoutInflater inf = android.view.LayoutInflater.from(Robolectric.setupActivity(Activity.class));
		int[] ls = { R.layout.headpicchoose, R.layout.home_listitem, R.layout.home_listitem_tail, R.layout.message_listitem, R.layout.record_listitem, R.layout.recordcall, R.layout.spcenote, R.layout.faces, R.layout.progress_loading };
		for (int l : ls) {
			System.out.println("inflate " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(l));
			inf.inflate(l, null);
		}
		System.out.println("inflate done");
	}

	@Test
	public void screens() throws Exception {
		org.robolectric.shadows.ShadowLog.stream = null;
		SnsServer server = SnsServer.start();
		System.setProperty("chinaface.baseurl", server.baseUrl());
		try {
			final RegisterActivity reg = open(RegisterActivity.class, new Intent(), "register");
			((EditText) reg.findViewById(R.id.edittext_regeditname)).setText("alice");
			((EditText) reg.findViewById(R.id.edittext_regeditpswd)).setText("secret1");
			((EditText) reg.findViewById(R.id.edittext_reregeditpswd)).setText("secret1");
			((EditText) reg.findViewById(R.id.edittext_regeditemail)).setText("alice@mail.org");
			((EditText) reg.findViewById(R.id.edittext_regeditrealname)).setText("爱丽丝");
			reg.findViewById(R.id.button_regeditbutton).performClick();
			waitFor(() -> reg.isFinishing());
			System.out.println("registered: " + reg.isFinishing() + " toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

			HomeActivity home = open(HomeActivity.class, new Intent(), "home0");
			home.findViewById(R.id.label_emotion).performClick();
			AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			((EditText) d.findViewById(R.id.edittext_person_note)).setText("今天很好");
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			settle();

			Intent diary = new Intent().putExtra("recordtype", 1);
			NewRecordActivity nr = open(NewRecordActivity.class, diary, "newrecord_diary");
			((EditText) nr.findViewById(R.id.text_subject)).setText("第一篇");
			((EditText) nr.findViewById(R.id.text_msgcontent)).setText("日志内容一\n第二行");
			nr.findViewById(R.id.button_facical).performClick();
			settle();
			nr.findViewById(R.id.imgbutton_send).performClick();
			settle();
			open(NewRecordActivity.class, new Intent().putExtra("recordtype", 2), "newrecord_comment");

			open(HomeActivity.class, new Intent(), "home");
			PersonActivity p = open(PersonActivity.class, new Intent(), "person");
			p.findViewById(R.id.button_person_record).performClick();
			settle();
			show(p, "person_records");
			open(PersonActivity.class, new Intent().putExtra("uid", 99999L), "person_other");
			open(PersonInfoActivity.class, new Intent(), "personinfo");
			MessageActivity m = open(MessageActivity.class, new Intent(), "message");
			m.findViewById(R.id.button_message).performClick();
			settle();
			m.findViewById(R.id.button_pm).performClick();
			settle();
			show(m, "message_pm");
			open(RecordCallListActivity.class, new Intent().putExtra("uid", 1L).putExtra("doid", 1L), "recordcalllist");
			open(RecordReplayActivity.class, new Intent().putExtra("doid", 1L).putExtra("uid", 1L), "recordreplay");
			File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png");
			Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
			b.eraseColor(Color.BLUE);
			try (FileOutputStream out = new FileOutputStream(f)) {
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			open(PicUpLoadActivity.class, new Intent().putExtra("picpath", f.getPath()).putExtra("uid", 1L), "picupload");
			open(PicZoomActivity.class, new Intent().putExtra("albumid", 0L).putExtra("uid", 1L).putExtra("picid", 1L), "piczoom");
			open(CommentDetailActivity.class, new Intent().putExtra("targetid", 1L), "commentdetail");
		} finally {
			server.stop();
		}
	}
}

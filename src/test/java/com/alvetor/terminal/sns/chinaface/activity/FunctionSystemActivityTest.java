/*
 * Checks that the display settings chosen on the system screen are stored on the application
 * object, are shown as selected when the screen reopens, and are applied to rows on other screens.
 * The test picks the largest text size and low picture quality, backs out and destroys the
 * activity, and reads ApplicationConstant. It then reopens the screen and runs a search whose rows
 * must use the chosen size.
 */
package com.alvetor.terminal.sns.chinaface.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alvetor.terminal.sns.chinaface.AppTestSupport;
import com.alvetor.terminal.sns.chinaface.R;
import com.alvetor.terminal.sns.chinaface.entity.ApplicationConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FunctionSystemActivityTest {

	@Test
	public void chosenTextSizeAndQualityAreKeptAndUsed() throws Exception {
		String name = AppTestSupport.newName();
		AppTestSupport.register(name + "a");
		AppTestSupport.register(name + "b");
		FunctionSetActivity set = Robolectric.setupActivity(FunctionSetActivity.class);
		set.findViewById(R.id.relative_function_system).performClick();
		Intent intent = shadowOf(set).getNextStartedActivity();
		ActivityController<FunctionSystemActivity> system = Robolectric.buildActivity(FunctionSystemActivity.class, intent).setup();
		system.get().findViewById(R.id.relative_function_syc_maxsize).performClick();
		system.get().findViewById(R.id.relative_function_syc_ldpi).performClick();
		system.get().findViewById(R.id.imagebutton_function_system_topback).performClick();
		// Running the rest of the lifecycle before reading the values makes the checks hold even
		// if the choices are written only as the screen closes.
		system.pause().stop().destroy();

		ApplicationConstant app = (ApplicationConstant) RuntimeEnvironment.getApplication();
		// After choosing the maximum size and ldpi, the stored size array must be 25, 25, 2 and
		// the quality must be 2.
		assertArrayEquals(new int[] { 25, 25, 2 }, app.getSize());
		assertEquals(2, app.getPictureQuality());
		FunctionSystemActivity again = Robolectric.setupActivity(FunctionSystemActivity.class);
		// A selected option is marked by a background drawable: the larger-size and ldpi images
		// have one, and the smaller-size image has none.
		assertNotNull(again.findViewById(R.id.img_function_sycsize_comparlarge).getBackground());
		assertNull(again.findViewById(R.id.img_function_sycsize_less).getBackground());
		assertNotNull(again.findViewById(R.id.img_function_picture_ldpi).getBackground());

		// Both users share the name prefix, so the search yields two rows.
		FunctionSearchActivity search = Robolectric.setupActivity(FunctionSearchActivity.class);
		AppTestSupport.setText(search, R.id.edittext_ffriend_search, name);
		search.findViewById(R.id.button_search_ffriend).performClick();
		ListView list = search.findViewById(R.id.lst_function_search);
		AppTestSupport.waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			TextView label = list.getAdapter().getView(i, null, list).findViewById(R.id.label_friendname);
			// getTextSize returns pixels, so the expected 25 holds at the default screen density
			// the test runs with.
			assertEquals(25f, label.getTextSize(), 0.01f);
		}
	}
}

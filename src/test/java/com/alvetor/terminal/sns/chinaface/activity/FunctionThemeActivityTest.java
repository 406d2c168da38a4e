/*
 * Checks that the theme row on the settings screen starts FunctionThemeActivity and that the
 * screen's top back button finishes it.
 */
package com.alvetor.terminal.sns.chinaface.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alvetor.terminal.sns.chinaface.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FunctionThemeActivityTest {

	@Test
	public void themeRowOpensTheScreenAndBackClosesIt() {
		FunctionSetActivity set = Robolectric.setupActivity(FunctionSetActivity.class);
		set.findViewById(R.id.relative_function_theme).performClick();
		Intent intent = shadowOf(set).getNextStartedActivity();
		assertEquals(FunctionThemeActivity.class.getName(), intent.getComponent().getClassName());
		// setup runs create, start and resume on the activity built from the captured intent
		// before the back button is tapped.
		FunctionThemeActivity theme = Robolectric.buildActivity(FunctionThemeActivity.class, intent).setup().get();
		theme.findViewById(R.id.imagebutton_function_theme_topback).performClick();
		assertTrue(theme.isFinishing());
	}
}

/*
 * Searches by name from the settings screen and checks both the result list and the profile it
 * opens. Three users are registered: two whose names start with the search word and one with an
 * unrelated fresh name, so exactly two matches are expected. The second row must be the b user,
 * and tapping it must open PersonActivity with that user's uid and then show that user's name.
 */
package com.alvetor.terminal.sns.chinaface.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.alvetor.terminal.sns.chinaface.AppTestSupport;
import com.alvetor.terminal.sns.chinaface.R;
import com.alvetor.terminal.sns.chinaface.view.FriendListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FunctionSearchActivityTest {

	@Test
	public void searchFromSettingsListsMatchesAndOpensOne() throws Exception {
		String word = AppTestSupport.newName();
		AppTestSupport.register(word + "a");
		long found = AppTestSupport.register(word + "b").getUid();
		AppTestSupport.register(AppTestSupport.newName());

		FunctionSetActivity settings = Robolectric.setupActivity(FunctionSetActivity.class);
		settings.findViewById(R.id.relative_function_search).performClick();
		FunctionSearchActivity search = Robolectric.buildActivity(FunctionSearchActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		AppTestSupport.setText(search, R.id.edittext_ffriend_search, word);
		search.findViewById(R.id.button_search_ffriend).performClick();
		ListView list = (ListView) search.findViewById(R.id.lst_function_search);
		AppTestSupport.waitFor(() -> list.getAdapter() != null);
		// The third, unrelated user must not match, which leaves a count of 2.
		assertEquals(2, list.getAdapter().getCount());
		FriendListView row = (FriendListView) list.getAdapter().getView(1, null, list);
		assertEquals(word + "b", ((TextView) row.findViewById(R.id.label_friendname)).getText().toString());

		// Position 1 selects the b row; the uid that PersonActivity reads comes from the intent
		// this click starts.
		list.performItemClick(row, 1, 0);
		PersonActivity person = Robolectric.buildActivity(PersonActivity.class,
				shadowOf(search).getNextStartedActivity()).setup().get();
		assertEquals(found, person.getIntent().getLongExtra("uid", 0));
		// The name label fills in only after the profile loads, so it is polled.
		AppTestSupport.waitFor(() -> (word + "b").equals(((TextView) person.findViewById(R.id.label_username)).getText().toString()));
	}
}

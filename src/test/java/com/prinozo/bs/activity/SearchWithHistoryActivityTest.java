/*
 * Checks that searched words are stored and reused across separate SearchWithHistoryActivity
 * instances, so the history must outlive each activity. searched takes the next started intent,
 * asserts that it targets SearchActivity and returns the request's keyword. box fetches the search
 * field and makes it the activity's current focus before any text is typed.
 */
package com.prinozo.bs.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.prinozo.bs.R;
import com.prinozo.bs.bean.SearchKeyWordsRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Search with history (J6): a typed word is searched and kept; history rows search again. */
@RunWith(RobolectricTestRunner.class)
public class SearchWithHistoryActivityTest {

	private static String searched(SearchWithHistoryActivity activity) {
		// getNextStartedActivity takes the intent it returns, so each call checks only the newest
		// search.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
		return ((SearchKeyWordsRequest) intent.getSerializableExtra(SearchActivity.INTENT_DATA)).getArg1();
	}

	/** The search box, which has the focus (Robolectric's activity keeps its own current focus). */
	private static EditText box(SearchWithHistoryActivity activity) {
		EditText box = (EditText) activity.findViewById(R.id.activity_search_history_edit);
		shadowOf(activity).setCurrentFocus(box);
		return box;
	}

	@Test
	public void typedWordIsSearchedAndKeptInHistory() {
		SearchWithHistoryActivity first = Robolectric.setupActivity(SearchWithHistoryActivity.class);
		EditText box = box(first);
		box.setText("川味");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("川味", searched(first));
		box.setText("家政");
		first.findViewById(R.id.activity_search_history_cancel).performClick(); // the "search" button
		assertEquals("家政", searched(first));
		// Searching a word that is already in the history must not add a second row for it.
		box.setText("川味");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		searched(first);

		SearchWithHistoryActivity again = Robolectric.setupActivity(SearchWithHistoryActivity.class);
		ListView history = (ListView) again.findViewById(R.id.activity_search_history_list);
		assertEquals(2, history.getAdapter().getCount()); // kept once each
		// Tapping a history row searches again with that row's word, here the second of the two
		// words.
		shadowOf(history).performItemClick(1);
		assertEquals("家政", searched(again));
	}

	@Test
	public void historyRowsEditAndClear() {
		SearchWithHistoryActivity first = Robolectric.setupActivity(SearchWithHistoryActivity.class);
		EditText box = box(first);
		box.setText("代驾");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		searched(first);

		SearchWithHistoryActivity activity = Robolectric.setupActivity(SearchWithHistoryActivity.class);
		box = box(activity);
		ListView history = (ListView) activity.findViewById(R.id.activity_search_history_list);
		// The edit icon copies the row's word into the box. It starts no search, as the null check
		// further down confirms.
		history.getChildAt(0).findViewById(R.id.adapter_search_history_search).performClick(); // the edit icon
		assertEquals("代驾", box.getText().toString());
		activity.findViewById(R.id.activity_search_delete_history).performClick(); // clears the box
		assertEquals("", box.getText().toString());
		// A blank word is refused with a toast, and no search is started.
		box.setText("  ");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("请认真输入搜索内容", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// Clearing all empties the list at once, and a new activity finds the history still empty.
		activity.findViewById(R.id.activity_search_delete_all_history).performClick();
		assertEquals(0, history.getAdapter().getCount());
		history = (ListView) Robolectric.setupActivity(SearchWithHistoryActivity.class).findViewById(R.id.activity_search_history_list);
		assertEquals(0, history.getAdapter().getCount());
	}
}

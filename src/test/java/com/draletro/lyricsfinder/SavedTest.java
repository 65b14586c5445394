/*
 * Checks the saved-lyrics page end to end. Two searches are saved through One.save, turning the
 * pager to page 1 makes Three read the file list again, and tapping each row must bring the pager
 * back to page 0 showing that file's title and lyrics.
 */
package com.draletro.lyricsfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SavedTest {

	@Test
	public void savedPageListsTheSavedLyricsAndATapShowsThem() throws Exception {
		MainActivity activity = AppHost.launch();
		// A fresh app has saved nothing yet, so page 1 starts with an empty list.
		activity.pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = ((Three) activity.adapter.instantiateItem(activity.pager, 1)).getListView();
		assertEquals(0, list.getCount());

		AppHost.search(activity, "left harbour paper boats").save();
		AppHost.search(activity, "mono drift static radio").save();
		// Turning to page 1 again is what makes Three reload the list with the two new files.
		activity.pager.setCurrentItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		// The order of fileList is not fixed, so the two names are compared as sets.
		assertEquals(new HashSet<String>(Arrays.asList("left harbour paper boats", "mono drift static radio")),
				new HashSet<String>(Arrays.asList(((Qinfo) list.getItemAtPosition(0)).getHeader(),
						((Qinfo) list.getItemAtPosition(1)).getHeader())));

		// Other text is shown first, so each tap must visibly replace it.
		activity.one().show("other", "other");
		for (int i = 0; i < 2; i++) {
			String name = ((Qinfo) list.getItemAtPosition(i)).getHeader();
			shadowOf(list).performItemClick(i);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(0, activity.pager.getCurrentItem());
			assertEquals(name, activity.one().tv.getText().toString());
			// After clean, the saved <br /> tags are gone and only plain line breaks remain.
			assertTrue(activity.one().lyricsView.getText().toString().startsWith(
					name.startsWith("left") ? "Folded the news into a boat\nSent" : "Turn the dial past midnight\nNothing"));
		}
	}
}

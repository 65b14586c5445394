/*
 * Tests the search flow through AppHost.search against the LyricsSites server. The cases are a hit
 * on the first site, a song only the second site has, a first-site page that fails the checks, the
 * no-results dialog with retry and cancel, a search that ends after the activity is destroyed, and
 * the handling of "ft" in cleanQuery.
 */
package com.draletro.lyricsfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	MainActivity activity;

	@Before
	public void launch() throws Exception {
		activity = AppHost.launch();
	}

	@Test
	public void songOnTheFirstSiteIsShown() {
		One one = AppHost.search(activity, "Left Harbour - Paper Boats");
		// The hyphen becomes a space next to the two existing ones, so three spaces separate the
		// parts.
		assertEquals("left harbour   paper boats", one.tv.getText().toString());
		// The lyric lines come out separated by a blank line.
		assertEquals("Folded the news into a boat\n\nSent it down the gutter stream\n\n"
				+ "Said \"go find the sea\" & it went\n\nSomewhere past the corner dream",
				one.lyricsView.getText().toString());
		assertEquals(View.VISIBLE, one.lyricsView.getVisibility());
		// The progress bar is hidden once the answer is shown, which is also the signal
		// AppHost.search waits for.
		assertEquals(View.INVISIBLE, one.pb.getVisibility());
	}

	@Test
	public void songOnlyOnTheSecondSiteIsShownWithoutItsLinks() {
		// The second site wraps the first line in a link, and only its text may remain.
		One one = AppHost.search(activity, "mono drift static radio");
		assertTrue(one.lyricsView.getText().toString().startsWith("Turn the dial past midnight\n"));
	}

	@Test
	public void firstSitePageThatFailsTheChecksGivesWayToTheSecondSite() {
		One one = AppHost.search(activity, "Quiet Hours: Last Lamp");
		assertTrue(one.lyricsView.getText().toString().startsWith("Leave the last lamp burning\n"));
	}

	@Test
	public void noResultsDialogRetriesAndCancels() {
		One one = AppHost.search(activity, "nothing here");
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.nores), shadowOf(first).getTitle());
		// The positive button retries: the bar shows again, and a new dialog appears once the
		// retry also finds nothing.
		first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, one.pb.getVisibility());
		AppHost.await(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(first, again);
		// Cancel must close the dialog and leave the lyrics view visible.
		again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(again.isShowing());
		assertEquals(View.VISIBLE, one.lyricsView.getVisibility());
	}

	@Test
	public void noResultsAfterTheAppIsClosedShowsNoDialog() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		One one = controller.get().one();
		one.initsearch("nothing here");
		// Once the activity is destroyed mid-search, no dialog may open, but the bar must still
		// end up hidden.
		controller.pause().stop().destroy();
		AppHost.await(() -> one.pb.getVisibility() != View.VISIBLE);
		assertEquals(View.INVISIBLE, one.pb.getVisibility());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void cleanQueryDropsFtOnlyAsAWordOfItsOwn() {
		// "ft." as a word of its own leaves four spaces in its place, while "swift" keeps its
		// "ft".
		assertEquals("left eye    swift", activity.one().cleanQuery("Left Eye ft. Swift"));
	}
}

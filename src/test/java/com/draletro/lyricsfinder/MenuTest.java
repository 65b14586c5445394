/*
 * Robolectric tests of the Menu item's entries, driven through the same dialogs a user sees: save,
 * auto-scroll, the colour and size choices, and the language switch. Each test starts from
 * AppHost.launch, which also starts the LyricsSites server that searches reach. pick taps a menu
 * row, then optionally a row of the list that row opens, and idles the main looper so posted work
 * runs.
 */
package com.draletro.lyricsfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import java.nio.file.Files;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	MainActivity activity;

	@Before
	public void launch() throws Exception {
		activity = AppHost.launch();
	}

	/** Taps a menu entry and then, where choice isn't -1, an item of the list that it offers. */
	void pick(int entry, int choice) {
		// clickMenuItem goes through onOptionsItemSelected, so the menu dialog is the latest one
		// afterwards.
		shadowOf(activity).clickMenuItem(R.id.menu);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
		// Save and scroll open no second list, so callers pass -1 for them.
		if (choice >= 0)
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void saveWritesNothingBeforeASearchThenTheShownLyrics() throws Exception {
		// Saving before any search must write no file and show no toast.
		pick(0, -1);
		assertEquals(0, activity.fileList().length);
		assertNull(ShadowToast.getLatestToast());
		One one = AppHost.search(activity, "Left Harbour Paper Boats");
		pick(0, -1);
		// The file is named after the title in tv, and its content keeps the page's <br /> tags,
		// which the view shows only as line breaks.
		String saved = new String(Files.readAllBytes(activity.getFileStreamPath(one.tv.getText().toString()).toPath()));
		assertTrue(saved.startsWith("Folded the news into a boat\n<br />Sent it down"));
		assertEquals(activity.getString(R.string.filesaved), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void autoScrollMovesTheLyricsUntilATapAndAgainWhenChosenAgain() throws Exception {
		One one = activity.one();
		// 300 lines make the text taller than the scroll view, so there is room to scroll.
		one.show("long", String.join("\n", Collections.nCopies(300, "line")));
		pick(1, -1);
		// The scroll advances in steps over time, so the test polls until it has moved.
		AppHost.await(() -> one.sv.getScrollY() > 3);
		one.lyricsView.performClick();
		// The sleeps let any pending step come due; the position must stay put once the tap has
		// stopped it.
		Thread.sleep(150);
		shadowOf(Looper.getMainLooper()).idle();
		int stopped = one.sv.getScrollY();
		assertTrue(stopped > 3);
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(stopped, one.sv.getScrollY());
		// Choosing the entry again resumes from where it stopped, not from the top.
		pick(1, -1);
		AppHost.await(() -> one.sv.getScrollY() > stopped);
		one.lyricsView.performClick();
		assertTrue(one.sv.getScrollY() > stopped);
	}

	static int background(One one) {
		// A view with no background counts as 0, so it can still be compared with a colour.
		return one.lyricsView.getBackground() == null ? 0 : ((ColorDrawable) one.lyricsView.getBackground()).getColor();
	}

	@Test
	public void coloursAndSizeShowAtOnceStayThroughSearchesAndApplyOnTheNextStart() throws Exception {
		One one = AppHost.search(activity, "mono drift static radio");
		// Text colour index 2, background index 4 and size index 2; the asserts below give the
		// values these indexes map to.
		pick(2, 2);
		pick(3, 4);
		pick(4, 2);
		assertEquals(0xFFCC0000, one.lyricsView.getCurrentTextColor());
		assertEquals(0xFFFFEB3B, background(one));
		assertEquals(24f, one.lyricsView.getTextSize(), 0.1);

		// A second launch reads the stored preferences: text colour and size apply at once, but
		// the background only appears after a search.
		activity = AppHost.launch();
		one = activity.one();
		assertEquals(0xFFCC0000, one.lyricsView.getCurrentTextColor());
		assertEquals(24f, one.lyricsView.getTextSize(), 0.1);
		assertNotEquals(0xFFFFEB3B, background(one));
		AppHost.search(activity, "mono drift static radio");
		assertEquals(0xFFFFEB3B, background(one));
		pick(3, 3);
		assertEquals(0xFF1565C0, background(one));
		// A new search keeps the background picked since the last one.
		AppHost.search(activity, "left harbour paper boats");
		assertEquals(0xFF1565C0, background(one));
		assertEquals(0xFFCC0000, one.lyricsView.getCurrentTextColor());
		assertEquals(24f, one.lyricsView.getTextSize(), 0.1);
	}

	@Test
	public void languageShowsTheAppsStringsAfterTheRecreation() {
		// The controller is kept so that controller.get() can be read again after the language
		// entry recreates the activity.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// Row 5 opens the language list; item 1 must leave the app showing Spanish strings.
		pick(5, 1);
		activity = controller.get();
		assertEquals("Buscar", activity.one().tv.getText().toString());
		assertEquals("Menú", activity.getString(R.string.menu));
	}
}

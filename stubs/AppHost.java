/*
 * Start of the app here, where Robolectric is its host: launches MainActivity with the stand-in
 * lyrics sites (LyricsSites), searches for -Dquery through the Search item and prints what the
 * lyrics page then shows. The tests start the app the same way. Not part of the app.
 */
package com.draletro.lyricsfinder;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppHost {
	@Test
	public void start() throws Exception {
		One one = search(launch(), System.getProperty("query", ""));
		if (one.lyricsView.getVisibility() == View.VISIBLE)
			System.out.println("\n" + one.tv.getText() + "\n\n" + one.lyricsView.getText() + "\n");
		else
			System.out.println("\n" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle() + "\n");
	}

	static MainActivity launch() throws Exception {
		LyricsSites.start();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Types the query into the Search item's dialog and waits until the lyrics page answers. */
	static One search(MainActivity activity, String query) {
		shadowOf(activity).clickMenuItem(R.id.search);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(query);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		One one = activity.one();
		await(() -> one.pb.getVisibility() != View.VISIBLE);
		return one;
	}

	/** Runs the main looper until done holds, for ten seconds at most. */
	static void await(BooleanSupplier done) {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}

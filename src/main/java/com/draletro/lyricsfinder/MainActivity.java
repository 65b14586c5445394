/*
 * Hosts a two-page ViewPager and drives the lyrics page (One) from two action-bar items. Search
 * opens a dialog with a text field, and its positive button turns to page 0 and hands the cleaned
 * query to initsearch. Menu lists R.array.menu: the first two rows call save and scroll on the
 * lyrics page, and the rest go through choose, which stores the picked value in the default
 * SharedPreferences and applies it at once, or recreates the activity for a language. onCreate
 * must have set pager and adapter before one() or any item is used.
 */
package com.draletro.lyricsfinder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;

/**
 * Launcher: a pager whose page 0 is the lyrics page (One) and page 1 the saved lyrics page (Three),
 * with the Search and Menu items on the action bar.
 */
public class MainActivity extends SherlockFragmentActivity {
	/**
	 * Package-visible so Three and the tests can turn pages.
	 */
	ViewPager pager;
	PagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		pager = (ViewPager) findViewById(R.id.pager);
		adapter = new PagerAdapter(getSupportFragmentManager(), this);
		pager.setAdapter(adapter);
	}

	/** The lyrics page, which the pager has already made. */
	One one() {
		// The cast holds only while position 0 of PagerAdapter gives a One; another page order
		// would throw ClassCastException here.
		return (One) adapter.instantiateItem(pager, 0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu) {
			menu();
			return true;
		}
		if (item.getItemId() != R.id.search)
			return super.onOptionsItemSelected(item);
		final EditText field = new EditText(this);
		new AlertDialog.Builder(this).setTitle(R.string.search).setView(field)
				.setPositiveButton(R.string.search, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Turning to page 0 first makes the lyrics page the visible one while the
						// search runs.
						pager.setCurrentItem(0);
						One one = one();
						// cleanQuery lowercases and strips punctuation, so SearchTest expects
						// "Left Harbour - Paper Boats" to become "left harbour   paper boats".
						one.initsearch(one.cleanQuery(field.getText().toString()));
					}
				}).setNegativeButton(R.string.cancel, null).show();
		return true;
	}

	/** The app's menu: each entry runs on the lyrics page. */
	void menu() {
		// The order of R.array.menu fixes which index the switch below receives.
		ArrayList<Rinfo> rows = new ArrayList<Rinfo>();
		for (String label : getResources().getStringArray(R.array.menu))
			rows.add(new Rinfo(label));
		MenuAdapter menuAdapter = new MenuAdapter(this);
		menuAdapter.setListItems(rows);
		new AlertDialog.Builder(this).setAdapter(menuAdapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the tapped row; rows 0 to 4 are fixed actions, and any higher index
				// opens the language list.
				switch (which) {
				case 0:
					one().save();
					break;
				case 1:
					one().scroll();
					break;
				case 2:
					choose(R.array.colours, "tcolour");
					break;
				case 3:
					choose(R.array.colours, "bcolour");
					break;
				case 4:
					choose(R.array.sizenames, "tsize");
					break;
				default:
					choose(R.array.languages, "lang");
				}
			}
		}).show();
	}

	/** Offers the names of a list, stores the chosen value under key and applies it. */
	void choose(int names, final String key) {
		new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
						MainActivity.this).edit();
				if (key.equals("lang")) {
					// The code is taken at the same index of R.array.langcodes, so that array must
					// match R.array.languages in length and order; the return skips the int path
					// because the activity is being rebuilt.
					editor.putString(key, getResources().getStringArray(R.array.langcodes)[which]).commit();
					recreate();
					return;
				}
				// For example, size index 2 gives 24 and text colour index 2 gives 0xFFCC0000 in
				// MenuTest.
				int value = getResources().getIntArray(
						key.equals("tsize") ? R.array.sizes : R.array.colourvalues)[which];
				// commit writes synchronously, so the value is stored before it is applied and
				// survives the next launch.
				editor.putInt(key, value).commit();
				// Any key other than the two colours reaches ctexts, so only tsize may arrive
				// here.
				if (key.equals("tcolour"))
					one().settextc(value);
				else if (key.equals("bcolour"))
					one().setbackc(value);
				else
					one().ctexts(value);
			}
		}).show();
	}
}

package com.draletro.lyricsfinder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * Launcher: a pager whose page 0 is the lyrics page (One) and page 1 the saved lyrics page (Three),
 * with the Search item on the action bar.
 */
public class MainActivity extends SherlockFragmentActivity {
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
		return (One) adapter.instantiateItem(pager, 0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != R.id.search)
			return super.onOptionsItemSelected(item);
		final EditText field = new EditText(this);
		new AlertDialog.Builder(this).setTitle(R.string.search).setView(field)
				.setPositiveButton(R.string.search, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						pager.setCurrentItem(0);
						One one = one();
						one.initsearch(one.clean1(field.getText().toString()));
					}
				}).setNegativeButton(R.string.cancel, null).show();
		return true;
	}
}

package com.draletro.lyricsfinder;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;

import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * Saved lyrics page: the files that One.save() wrote. A tap shows one on the lyrics page.
 */
public class Three extends SherlockListFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		load();
	}

	/** The pager calls this with true when it turns to this page, so the list is read again. */
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		if (menuVisible && getActivity() != null)
			load();
	}

	void load() {
		ArrayList<Qinfo> files = new ArrayList<Qinfo>();
		for (String name : getActivity().fileList())
			files.add(new Qinfo(name));
		FileAdapter adapter = new FileAdapter(getActivity());
		adapter.setListItems(files);
		setListAdapter(adapter);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		String name = ((Qinfo) l.getItemAtPosition(position)).getHeader();
		MainActivity activity = (MainActivity) getActivity();
		try {
			One one = activity.one();
			one.show(name, one.clean(new Reader().read(activity.openFileInput(name))));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		activity.pager.setCurrentItem(0);
	}
}

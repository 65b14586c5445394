package com.draletro.lyricsfinder;

import com.actionbarsherlock.app.SherlockListFragment;

/** Saved lyrics page. */
public class Three extends SherlockListFragment {
}

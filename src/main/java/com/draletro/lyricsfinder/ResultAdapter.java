/*
 * Feeds a list view with one text row per Qinfo, showing its header. getView inflates a resultsrow
 * only when the list gives no recycled view, keeps an AppViewHolder in that view's tag, and on
 * reuse reads the holder back so only the text has to be set again. The holder reaches the
 * enclosing adapter's context to load the row font.
 */
package com.draletro.lyricsfinder;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter showing the header of each Qinfo in a resultsrow. setListItems must be called before the
 * list asks for a count, because items stays null until then.
 */
public class ResultAdapter extends BaseAdapter {

	Context context;
	private List<Qinfo> items;
	private LayoutInflater mInflater;

	public ResultAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are simply positions, so an id names a slot in the list, not a particular Qinfo.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppViewHolder holder = null;

		if (convertView == null) {
			try {
				convertView = mInflater.inflate(R.layout.resultsrow, null);
				holder = new AppViewHolder();
				holder.row = (TextView) convertView.findViewById(R.id.row);

				convertView.setTag(holder);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			holder = (AppViewHolder) convertView.getTag();
		}
		try {
			// The header is set on every call, new or recycled, because a reused row still shows
			// the text of the item it held before.
			holder.setText(items.get(position).getHeader());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	public void setListItems(List<Qinfo> list) {
		items = list;
	}

	public class AppViewHolder {
		private TextView row;

		public void setText(String text) {
			// The Roboto-Light font is loaded from the app's assets on each call and applied
			// before the text.
			row.setTypeface(Typeface.createFromAsset(context.getResources()
					.getAssets(), "Roboto-Light.ttf"));
			row.setText(text);

		}
	}
}

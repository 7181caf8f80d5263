/*
 * Holds the letters of the spelling grid as strings and draws each one on an item_word_spell tile.
 * Callers read the current letters through getList and take tapped letters out with remove.
 */
package com.normero.wordstonehd.app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.normero.android.devlib.adapter.BaseListAdapter;
import com.normero.wordstonehd.app.R;

import java.util.List;

/**
 * Letter tiles of the spelling grid, one letter per tile.
 */
public class WordSpellGrideAdapter extends BaseListAdapter<String> {

	public WordSpellGrideAdapter(Activity context) {
		super(context);
	}

	/**
	 * Returns the adapter's own list, not a copy, so changes made through it change what the grid
	 * shows.
	 */
	public List<String> getList() {
		return mList;
	}

	/**
	 * Takes a tapped letter out of the grid and redraws it.
	 */
	public void remove(int position) {
		// List.remove shifts later letters down one place, so [c, a, t] with remove(1) becomes [c,
		// t]; an index outside the list throws.
		mList.remove(position);
		// Without this call the grid would keep drawing the removed tile.
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mContext.getLayoutInflater().inflate(R.layout.item_word_spell, null);
			viewHolder.tvLetter = (TextView) convertView.findViewById(R.id.tv_letter);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tvLetter.setText(mList.get(position));
		return convertView;
	}

	static class ViewHolder {
		TextView tvLetter;
	}
}

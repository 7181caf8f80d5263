/*
 * Binds each WordVO to an item_my_words row. The word and its meaning are copied as they are, and
 * the star code string is turned into a run of star characters. Rows are recycled through a
 * ViewHolder held in the view tag.
 */
package com.normero.wordstonehd.app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.normero.android.devlib.adapter.BaseListAdapter;
import com.normero.wordstonehd.app.R;
import com.normero.wordstonehd.app.model.WordVO;

/**
 * Rows of my words: the word, its meaning and its stars.
 */
public class MyWordsListAdapter extends BaseListAdapter<WordVO> {

	public MyWordsListAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Inflation and the three lookups happen only for a new row; a recycled row gets its
		// holder back from the tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mContext.getLayoutInflater().inflate(R.layout.item_my_words, null);
			viewHolder.tvWord = (TextView) convertView.findViewById(R.id.tv_word);
			viewHolder.tvMeaning = (TextView) convertView.findViewById(R.id.tv_meaning);
			viewHolder.tvStar = (TextView) convertView.findViewById(R.id.tv_star);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tvWord.setText(mList.get(position).word);
		viewHolder.tvMeaning.setText(mList.get(position).meaning);
		// star "0", "1", "2" are one, two and three stars; any other code shows none.
		String star = mList.get(position).star;
		// Each code is compared with the literal first, so a null star throws nothing and falls to
		// the empty case; for example, star "1" shows two stars.
		if ("0".equals(star)) {
			viewHolder.tvStar.setText("★");
		} else if ("1".equals(star)) {
			viewHolder.tvStar.setText("★★");
		} else if ("2".equals(star)) {
			viewHolder.tvStar.setText("★★★");
		} else {
			viewHolder.tvStar.setText("");
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tvWord;
		TextView tvMeaning;
		TextView tvStar;
	}
}

/*
 * Binds each Book to an item_book_list row showing only its bookName. A ViewHolder kept in the
 * row's tag saves repeated view lookups when rows are recycled.
 */
package com.normero.wordstonehd.app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.normero.android.devlib.adapter.BaseListAdapter;
import com.normero.wordstonehd.app.R;
import com.normero.wordstonehd.app.model.Book;

/**
 * Book names in the popover of a category.
 */
public class BookListAdapter extends BaseListAdapter<Book> {

	public BookListAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// The row is inflated only when there is no view to recycle; otherwise the holder from its
		// tag is reused and just the text is replaced.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mContext.getLayoutInflater().inflate(R.layout.item_book_list, null);
			viewHolder.bookName = (TextView) convertView.findViewById(R.id.bookName);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.bookName.setText(mList.get(position).bookName);
		return convertView;
	}

	static class ViewHolder {
		TextView bookName;
	}
}

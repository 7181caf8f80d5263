/*
 * Binds each Lesson to an item_lesson_list row, showing its name plus a state label and a row
 * background chosen by isSelected. Rows are recycled through a ViewHolder kept in the view tag.
 * The adapter only reads isSelected, so a change to it shows when the row is next drawn.
 */
package com.normero.wordstonehd.app.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.normero.android.devlib.adapter.BaseListAdapter;
import com.normero.wordstonehd.app.R;
import com.normero.wordstonehd.app.model.Lesson;

/**
 * Lessons of a book. A lesson already among my lessons shows "已选", one ticked now shows "✓".
 */
public class LessonListAdapter extends BaseListAdapter<Lesson> {

	public LessonListAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mContext.getLayoutInflater().inflate(R.layout.item_lesson_list, null);
			// lessonItem is the row's container; it is kept as a plain View because only its
			// background is set.
			viewHolder.lessonItem = convertView.findViewById(R.id.lessonItem);
			viewHolder.lessonName = (TextView) convertView.findViewById(R.id.lessonName);
			viewHolder.lessonState = (TextView) convertView.findViewById(R.id.lessonState);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.lessonName.setText(mList.get(position).lessonName);
		// Every branch sets both the text and the background, so a recycled row never keeps the
		// old state.
		int state = mList.get(position).isSelected;
		// Values other than 1 and 2, including the default 0, fall to the last branch and get a
		// blank label on the third background.
		if (state == 1) {
			viewHolder.lessonState.setText("已选");
			viewHolder.lessonItem.setBackgroundColor(Color.parseColor("#dddddd"));
		} else if (state == 2) {
			viewHolder.lessonState.setText("✓");
			viewHolder.lessonItem.setBackgroundColor(Color.parseColor("#c6e2f2"));
		} else {
			viewHolder.lessonState.setText("");
			viewHolder.lessonItem.setBackgroundColor(Color.parseColor("#ffffff"));
		}
		return convertView;
	}

	static class ViewHolder {
		View lessonItem;
		TextView lessonName;
		TextView lessonState;
	}
}

/*
 * Binds each TeacherGroup to an item_apply_group row, showing the teacher name and a status label
 * taken from its checked value. Rows are recycled through a ViewHolder stored as the view tag.
 */
package com.normero.wordstonehd.app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.normero.android.devlib.adapter.BaseListAdapter;
import com.normero.wordstonehd.app.R;
import com.normero.wordstonehd.app.model.TeacherGroup;

/**
 * Teachers to apply to. checked 1 shows "已加入", 2 (applied) shows "待审批".
 */
public class ApplyGroupListAdapter extends BaseListAdapter<TeacherGroup> {

	public ApplyGroupListAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new row is inflated and its two TextViews are looked up once; a recycled row reuses
		// the holder kept in its tag.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mContext.getLayoutInflater().inflate(R.layout.item_apply_group, null);
			viewHolder.teacherName = (TextView) convertView.findViewById(R.id.teacherName);
			viewHolder.applyState = (TextView) convertView.findViewById(R.id.applyState);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.teacherName.setText(mList.get(position).teacherName);
		int checked = mList.get(position).checked;
		if (checked == 1) {
			viewHolder.applyState.setText("已加入");
		} else if (checked == 2) {
			viewHolder.applyState.setText("待审批");
		} else {
			// Any other checked value, such as 0, clears the label, so a recycled row never keeps
			// the previous teacher's status.
			viewHolder.applyState.setText("");
		}
		return convertView;
	}

	static class ViewHolder {
		TextView teacherName;
		TextView applyState;
	}
}

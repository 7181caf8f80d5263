/*
 * Binds each ApplyRecord in the adapter's list to a row inflated from item_apply_record. Child
 * views are looked up once per new row and kept in a ViewHodler stored as the row's tag, so
 * recycled rows reuse them. Rows alternate background by position parity, the handle-state text is
 * colored from its value, and every other field is copied from the record unchanged.
 */
package com.normero.wordstonehd.app.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.normero.android.devlib.adapter.BaseListAdapter;
import com.normero.wordstonehd.app.R;
import com.normero.wordstonehd.app.model.ApplyRecord;

public class ApplyRecordListAdapter extends BaseListAdapter<ApplyRecord> {

	public ApplyRecordListAdapter(Activity context) {
		super(context);
		
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHodler viewHodler;
		// A null convertView means there is no row to recycle, so a fresh one is inflated and its
		// holder built; a recycled row already carries its holder as its tag.
		if(convertView==null){
			viewHodler=new ViewHodler();
			convertView=mContext.getLayoutInflater().inflate(R.layout.item_apply_record, null);
			viewHodler.applyRecordItem=convertView.findViewById(R.id.applyRecordItem);
			viewHodler.teacherName=(TextView) convertView.findViewById(R.id.teacherName);
			viewHodler.applyTime=(TextView) convertView.findViewById(R.id.applyTime);
			viewHodler.applyReason=(TextView) convertView.findViewById(R.id.applyReason);
			viewHodler.handleTime=(TextView) convertView.findViewById(R.id.handleTime);
			viewHodler.handleState=(TextView) convertView.findViewById(R.id.handleState);
			viewHodler.replyInfo=(TextView) convertView.findViewById(R.id.replyInfo);
			convertView.setTag(viewHodler);
		}else{
			viewHodler=(ViewHodler) convertView.getTag();
		}
		
		// Both branches set a background, so a recycled row never keeps its old one: positions 0,
		// 2 and 4 get white at alpha 176 of 255, and positions 1, 3 and 5 get the item_bg
		// drawable.
		if (position % 2 == 0) {
			viewHodler.applyRecordItem.setBackgroundColor(Color.argb(176, 255, 255, 255));
		} else {
			viewHodler.applyRecordItem.setBackgroundResource(R.drawable.item_bg);
		}
		
		viewHodler.teacherName.setText(mList.get(position).teacherName);
		
		viewHodler.applyTime.setText(mList.get(position).applyTime);
		viewHodler.applyReason.setText(mList.get(position).applyReason);
		viewHodler.handleTime.setText(mList.get(position).handleTime);
		
		String state=mList.get(position).handleState;
		viewHodler.handleState.setText(state);
		// Only these two state strings change the text color, to green for "同意" and red for "拒绝".
		// Any other state takes the row's plain color, as the other fields have it.
		if("同意".equals(state)){
			viewHodler.handleState.setTextColor(Color.rgb(0, 255, 0));
		}
		else if("拒绝".equals(state)){
			viewHodler.handleState.setTextColor(Color.rgb(255, 0, 0));
		}
		else{
			// A recycled row may still hold green or red from an earlier record, so the color is
			// reset here rather than left alone.
			viewHodler.handleState.setTextColor(viewHodler.teacherName.getTextColors());
		}

		viewHodler.replyInfo.setText(mList.get(position).replyInfo);
		
		return convertView;
	}
	
	static class ViewHodler{
		
		View applyRecordItem;
		TextView teacherName;
		TextView applyTime;
		TextView applyReason;
		TextView handleTime;
		TextView handleState;
		TextView replyInfo;
	}

}

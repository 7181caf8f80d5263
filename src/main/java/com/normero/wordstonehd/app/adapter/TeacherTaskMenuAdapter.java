/*
 * Binds each TeacherTaskGroup to a row showing the teacher's name and the group name. The
 * view_line strip of each row cycles through six colors by position. isOn picks a solid background
 * for 1 and the list_shape drawable for any other value. Child views are cached in a ViewHolder
 * kept as the row's tag.
 */
package com.normero.wordstonehd.app.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normero.android.devlib.adapter.BaseListAdapter;
import com.normero.wordstonehd.app.R;
import com.normero.wordstonehd.app.model.TeacherTaskGroup;

public class TeacherTaskMenuAdapter extends BaseListAdapter<TeacherTaskGroup>{

	public TeacherTaskMenuAdapter(Activity context) {
		super(context);
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView==null){
			viewHolder=new ViewHolder();
			convertView=mContext.getLayoutInflater().inflate(R.layout.item_teacher_task_menu, null);
			viewHolder.viewLine=convertView.findViewById(R.id.view_line);
			viewHolder.ivUserPhoto=(ImageView) convertView.findViewById(R.id.iv_user_photo);
			viewHolder.tvTeacherName=(TextView) convertView.findViewById(R.id.tv_teacher_name);
			viewHolder.tvTeacherType=(TextView) convertView.findViewById(R.id.tv_teacher_type);
			viewHolder.layoutBg=(LinearLayout) convertView.findViewById(R.id.layout_bg);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		// Positions repeat the six colors in order: 0 and 6 take the first, 7 takes the second and
		// 11 the sixth. The default case is never reached for the non-negative positions an
		// adapter receives.
		switch (position%6) {
		case 0:
			viewHolder.viewLine.setBackgroundColor(Color.parseColor("#84b5d4"));
			break;
		case 1:
			viewHolder.viewLine.setBackgroundColor(Color.parseColor("#f99c9c"));
			break;
		case 2:
			viewHolder.viewLine.setBackgroundColor(Color.parseColor("#e4b565"));
			break;
		case 3:
			viewHolder.viewLine.setBackgroundColor(Color.parseColor("#6ed85c"));
			break;
		case 4:
			viewHolder.viewLine.setBackgroundColor(Color.parseColor("#f899e3"));
			break;
		case 5:
			viewHolder.viewLine.setBackgroundColor(Color.parseColor("#b2bfc5"));
			break;
		default:
			break;
		}
		// Both branches set a background, so a recycled row drops the state of the item it showed
		// before.
		if(mList.get(position).isOn==1){
			viewHolder.layoutBg.setBackgroundColor(Color.parseColor("#eeecef"));
		}else{
			viewHolder.layoutBg.setBackgroundResource(R.drawable.list_shape);
		}
		viewHolder.tvTeacherName.setText(mList.get(position).teacherName);
		viewHolder.tvTeacherType.setText(mList.get(position).groupName);
		
		return convertView;
	}
	
	static class ViewHolder{
		
		View viewLine;
		/**
		 * Not bound in getView, so the photo stays as the layout sets it.
		 */
		ImageView ivUserPhoto;
		TextView tvTeacherName;
		TextView tvTeacherType;
		LinearLayout layoutBg;
		
	}

}

/*
 * Shows each TeacherTask as a titled row with one icon for each of five known mode codes in its
 * modeList. Icons start hidden, and an icon is shown only when its code appears. setImage then
 * picks the colored drawable when the mode has any answers and the gray one otherwise. The
 * modeCode, rightNum and errorNum fields are overwritten for each mode in turn, so after a bind
 * they hold only the last mode's values.
 */
package com.normero.wordstonehd.app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.normero.android.devlib.adapter.BaseListAdapter;
import com.normero.android.devlib.utils.StringUtils;
import com.normero.wordstonehd.app.R;
import com.normero.wordstonehd.app.model.TeacherTask;

public class TeacherTaskCountAdapter extends BaseListAdapter<TeacherTask> {
	/**
	 * Per-mode scratch values written inside the loop in getView and shared across all rows.
	 */
	private String modeCode;
	int rightNum,errorNum;

	public TeacherTaskCountAdapter(Activity context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mContext.getLayoutInflater().inflate(R.layout.item_teacther_task_count, null);
			viewHolder.ivCountBook = (ImageView) convertView.findViewById(R.id.iv_teacher_count_book);
			viewHolder.ivSelectWords = (ImageView) convertView.findViewById(R.id.iv_select_words);
			viewHolder.ivSelectImage = (ImageView) convertView.findViewById(R.id.iv_select_image);
			viewHolder.ivWordsSpelling = (ImageView) convertView.findViewById(R.id.iv_words_spelling);
			viewHolder.ivWriteWords = (ImageView) convertView.findViewById(R.id.iv_write_words);
			viewHolder.ivListeningSpell = (ImageView) convertView.findViewById(R.id.iv_listening_spell);
			viewHolder.tvCountTitle = (TextView) convertView.findViewById(R.id.tv_teacher_count_title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tvCountTitle.setText(mList.get(position).taskName);
		
		// A recycled row may show another task's icons, so all are hidden first; with a null
		// modeList, only the title is bound.
		viewHolder.ivSelectWords.setVisibility(View.GONE);
		viewHolder.ivSelectImage.setVisibility(View.GONE);
		viewHolder.ivWordsSpelling.setVisibility(View.GONE);
		viewHolder.ivWriteWords.setVisibility(View.GONE);
		viewHolder.ivListeningSpell.setVisibility(View.GONE);
		if (mList.get(position).modeList != null) {
			for (int i = 0; i < mList.get(position).modeList.size(); i++) {
				 // Codes outside the five, TASK_MODE_DCLL among them, match no branch and show
				 // nothing. If a code repeats, the later entry decides its icon's drawable.
				 modeCode = mList.get(position).modeList.get(i).modeCode;
				 // parseInt throws NumberFormatException on a null or non-numeric count, even for
				 // codes that match no icon, because parsing comes before the match.
				 rightNum=Integer.parseInt(mList.get(position).modeList.get(i).rightNum );
				 errorNum=Integer.parseInt(mList.get(position).modeList.get(i).errorNum);
				if(!StringUtils.isEmpty(modeCode)){
					if (modeCode.equals("TASK_MODE_KTXC")) {
						setImage(viewHolder.ivSelectWords, rightNum, errorNum,R.drawable.ic_teacher_diction_gary ,R.drawable.ic_teacher_diction);
					} else if (modeCode.equals("TASK_MODE_TCXT")) {
						setImage(viewHolder.ivSelectImage, rightNum, errorNum,R.drawable.ic_teacher_select_chart_gary ,R.drawable.ic_teacher_select_chart);
					} else if (modeCode.equals("TASK_MODE_DCZP")) {
						setImage(viewHolder.ivWordsSpelling, rightNum, errorNum,R.drawable.ic_teacher_assembly_gray ,R.drawable.ic_teacher_assembly);
					} else if (modeCode.equals("TASK_MODE_KTTC")) {
						setImage(viewHolder.ivWriteWords, rightNum, errorNum,R.drawable.ic_teacher_pic_gary ,R.drawable.ic_teacher_pic);
					} else if (modeCode.equals("TASK_MODE_TCPX")) {
						setImage(viewHolder.ivListeningSpell, rightNum, errorNum,R.drawable.ic_teacher_spell_gary ,R.drawable.ic_teacher_spell);
					}
				}
			}
		}
		
		
		return convertView;
	}
	
	/**
	 * Makes the icon visible and picks its drawable: right 0 with error 0 gives imageGray, while
	 * right 2 with error 0, or right 0 with error 1, gives image.
	 */
	private void setImage(ImageView imageView,int right,int error,int imageGray,int image){
		imageView.setVisibility(View.VISIBLE);
		if(greaterThanZero(right, error)){
			imageView.setImageResource(image);
		}else{
			imageView.setImageResource(imageGray);
		}
	}
	
	/**
	 * Only the total matters here, not which of the two counts is nonzero.
	 */
	private boolean greaterThanZero(int right,int error){
		
		return right+error>0;
	}

	/**
	 * ivCountBook is looked up but never changed by getView, so it shows as the layout defines it.
	 */
	static class ViewHolder {
		ImageView ivCountBook;
		ImageView ivSelectWords;
		ImageView ivSelectImage;
		ImageView ivWordsSpelling;
		ImageView ivWriteWords;
		ImageView ivListeningSpell;
		TextView tvCountTitle;
	}

}

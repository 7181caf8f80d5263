/*
 * Binds each StudyMode to a row from item_select_model, showing its name, a right/total score and
 * an icon picked by its mode code. Counts arrive as strings and are parsed on every bind into the
 * rightNum and errorNum fields, which all rows share and which hold only the last bound row's
 * values. The score block appears only when the counts sum above zero. The icon is cleared before
 * the mode code is matched, so the mode code has the last word on both.
 */
package com.normero.wordstonehd.app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normero.android.devlib.adapter.BaseListAdapter;
import com.normero.android.devlib.utils.StringUtils;
import com.normero.wordstonehd.app.R;
import com.normero.wordstonehd.app.model.StudyMode;

public class SelectModelAdapter extends BaseListAdapter<StudyMode> {
	
	/**
	 * Scratch values overwritten by each getView call; they are meaningful only inside that call.
	 */
	int rightNum,errorNum;

	public SelectModelAdapter(Activity context) {
		super(context);
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		
		ViewHolder viewHodler;
		if(convertView==null){
			viewHodler=new ViewHolder();
			convertView=mContext.getLayoutInflater().inflate(R.layout.item_select_model, null);
			viewHodler.ivScan=(ImageView) convertView.findViewById(R.id.iv_scan);
			viewHodler.tvModeName=(TextView) convertView.findViewById(R.id.tv_modeName);
			viewHodler.layoutWord=(LinearLayout) convertView.findViewById(R.id.layout_words_scanner);
			viewHodler.tvRight=(TextView) convertView.findViewById(R.id.tv_right_scan);
			viewHodler.tvTotal=(TextView) convertView.findViewById(R.id.tv_totle_scan);
			convertView.setTag(viewHodler);
			
		}else{
			viewHodler=(ViewHolder) convertView.getTag();
		}
		String modeCodeStr=mList.get(position).modeCode;
		// parseInt throws NumberFormatException on a null or non-numeric count, so the model has
		// to supply digit strings.
		rightNum=Integer.parseInt(mList.get(position).rightNum);
		errorNum=Integer.parseInt(mList.get(position).errorNum);
		viewHodler.tvModeName.setText(mList.get(position).modeName);
		int total=rightNum+errorNum;
		// With rightNum 3 and errorNum 2 the row shows 3 and /5. With both at 0 the block is
		// INVISIBLE, keeping its space, and its text is cleared so no old score remains.
		if(rightNum+errorNum>0){
			
			viewHodler.layoutWord.setVisibility(View.VISIBLE);
			viewHodler.tvRight.setText(String.valueOf(rightNum));
			viewHodler.tvTotal.setText("/"+total);
		}else{
			viewHodler.layoutWord.setVisibility(View.INVISIBLE);
			viewHodler.tvRight.setText("");
			viewHodler.tvTotal.setText("/");
		}
		// Cleared first so that a recycled row, an empty code or an unmatched code leaves no icon
		// from an earlier mode.
		viewHodler.ivScan.setImageDrawable(null);
		if(!StringUtils.isEmpty(modeCodeStr)){
			
			// This check runs after the count check. TASK_MODE_DCLL therefore always hides the
			// score block, even when counts exist. Codes not listed show no icon.
			if(modeCodeStr.equals("TASK_MODE_DCLL")){
				viewHodler.ivScan.setImageResource(R.drawable.ic_pop_window_dictation);
				viewHodler.layoutWord.setVisibility(View.INVISIBLE);
			}else if(modeCodeStr.equals("TASK_MODE_KTXC")){
				viewHodler.ivScan.setImageResource(R.drawable.ic_pop_window_diction);
			}else if(modeCodeStr.equals("TASK_MODE_TCXT")){
				viewHodler.ivScan.setImageResource(R.drawable.ic_pop_window_select_chart);
			}else if(modeCodeStr.equals("TASK_MODE_DCZP")){
				viewHodler.ivScan.setImageResource(R.drawable.ic_pop_window_assembly);
			}else if(modeCodeStr.equals("TASK_MODE_KTTC")){
				viewHodler.ivScan.setImageResource(R.drawable.ic_pop_window_tmci);
			}else if(modeCodeStr.equals("TASK_MODE_TCPX")){
				viewHodler.ivScan.setImageResource(R.drawable.ic_pop_window_spell);
			}
		}
		
		return convertView;
	}
	
	static class ViewHolder{
		
		ImageView ivScan;
		TextView tvModeName;
		LinearLayout layoutWord;
		TextView tvRight;
		TextView tvTotal;
	}

}

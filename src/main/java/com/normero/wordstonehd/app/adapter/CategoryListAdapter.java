/*
 * Binds each Category to a row from item_category_list, reusing child views through a ViewHolder
 * kept as the row's tag. The isOn value picks the row's look: 1 gives the lighter background with
 * the right arrow hidden, and any other value gives the other background with the arrow shown.
 */
package com.normero.wordstonehd.app.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.normero.android.devlib.adapter.BaseListAdapter;
import com.normero.wordstonehd.app.R;
import com.normero.wordstonehd.app.model.Category;

public class CategoryListAdapter extends BaseListAdapter<Category> {

	public CategoryListAdapter(Activity context) {
		super(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder ;
		if( convertView == null ){
			
			viewHolder = new ViewHolder();
			convertView =  mContext.getLayoutInflater().inflate(R.layout.item_category_list, null);
			
			viewHolder.bgColor = convertView.findViewById(R.id.item_bgColor);
			viewHolder.categoryName = (TextView) convertView.findViewById(R.id.menuCategoryName);
			viewHolder.rightArrow = (ImageView) convertView.findViewById(R.id.to_right_arrow);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Both branches set the background and the arrow's visibility, so a recycled row carries
		// nothing over from the category it showed before; GONE also frees the arrow's space.
		int flag = mList.get(position).isOn;
		if( 1 == flag ){
			
			viewHolder.bgColor.setBackgroundColor(Color.rgb(238, 236, 239));
			viewHolder.rightArrow.setVisibility(View.GONE);
		}else{
			
			viewHolder.bgColor.setBackgroundColor(Color.rgb(222, 229, 232));
			viewHolder.rightArrow.setVisibility(View.VISIBLE);
		}
		
		viewHolder.categoryName.setText(mList.get(position).categoryName);
		return convertView;
	}
	
	
	static class ViewHolder{
		View bgColor;
		TextView categoryName;
		ImageView rightArrow;
	}
}

/*
 * Lists SelfStudyItem lessons and, in edit mode, lets each row delete its lesson on the server.
 * The delete button's click posts userId and lessonId with the session cookie to
 * DELETE_LESSON_URL. Only a success code removes the item from the list and refreshes the view.
 * The isEditMode flag is read during binding, so a change shows only on rows bound afterward.
 */
package com.normero.wordstonehd.app.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.normero.android.devlib.adapter.BaseListAdapter;
import com.normero.android.devlib.utils.ToastUtil;
import com.normero.android.devlib.volley.JSONPostRequest;
import com.normero.wordstonehd.app.R;
import com.normero.wordstonehd.app.config.Constants;
import com.normero.wordstonehd.app.config.Urls;
import com.normero.wordstonehd.app.model.BaseModel;
import com.normero.wordstonehd.app.model.SelfStudyItem;

import java.util.HashMap;

public class SelfStudyListAdapter extends BaseListAdapter<SelfStudyItem> {
	
	public boolean isEditMode = false;
	/**
	 * Stays empty with the one-argument constructor and is sent as is in the delete request.
	 */
	private String userId = "";

	public SelfStudyListAdapter(Activity context) {
		super(context);
	}
	
	public SelfStudyListAdapter(Activity context,String userId) {
		super(context);
		this.userId = userId;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder=new ViewHolder();
			convertView=mContext.getLayoutInflater().inflate(R.layout.item_self_study, null);
			viewHolder.leesonName=(TextView) convertView.findViewById(R.id.lessonName);
			
			viewHolder.categoryName=(TextView) convertView.findViewById(R.id.categoryName);
			viewHolder.bookName=(TextView) convertView.findViewById(R.id.bookName);
			viewHolder.delLessonBtn=(ImageView) convertView.findViewById(R.id.delLessonBtn);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		viewHolder.leesonName.setText(mList.get(position).lessonName);
		viewHolder.categoryName.setText(mList.get(position).categoryName);
		viewHolder.bookName.setText(mList.get(position).bookName);
		
		final int pos = position;
		// A new listener is set on every bind, so a recycled button acts on the position it now
		// shows, captured in pos.
		viewHolder.delLessonBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				HashMap<String,String> params = new HashMap<String, String>();
				params.put("userId", userId);
				params.put("lessonId", mList.get(pos).lessonId + "");
				
				JSONPostRequest<BaseModel> postRequest = new JSONPostRequest<BaseModel>();
				postRequest.setOnLoadCompleteListener(new JSONPostRequest.OnLoadCompleteListener<BaseModel>() {
					@Override
					public void onLoadComplete(BaseModel t) {
						// A null response shows the request-failed toast, and a failed code shows
						// the server's msg; any other code does nothing and leaves the list
						// unchanged.
						if(t != null){
							if(Constants.CODE_SUCCESS.equals(t.code)){
								ToastUtil.showShortMessage(mContext, "删除成功!");
								// The list and view change only after the server confirms, so a
								// failed delete keeps the lesson shown.
								mList.remove(pos);
								notifyDataSetChanged();
								
							}else if(Constants.CODE_FAILED.equals(t.code)){
								ToastUtil.showShortMessage(mContext, t.msg);
							}
						}else{
							ToastUtil.showShortMessage(mContext, "请求失败!");
						}
					}
				});
				postRequest.startLoadWithCookie(mContext, "正在提交...", Urls.DELETE_LESSON_URL, BaseModel.class, params);
			}
		});
		
		// Set on every bind because a recycled row may have been bound in the other mode; GONE
		// also removes the button's space.
		if(isEditMode){
			viewHolder.delLessonBtn.setVisibility(View.VISIBLE);
		}else{
			viewHolder.delLessonBtn.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	static class ViewHolder{
		TextView leesonName;
		TextView categoryName;
		TextView bookName;
		ImageView delLessonBtn;
	}
}

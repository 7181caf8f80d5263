/*
 * Lists StudyGroupItem groups and, in edit mode, lets the user quit a group from its row. The quit
 * button opens a confirm dialog. Only its positive button posts userId, teacherId and groupId with
 * the session cookie to QUIT_GROUP_URL, and only a success code removes the group from the list
 * and refreshes the view. The cancel button has no listener, so it just closes the dialog. The
 * isEditMode flag is read during binding, so a change shows only on rows bound afterward.
 */
package com.normero.wordstonehd.app.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import com.normero.wordstonehd.app.model.StudyGroupItem;

import java.util.HashMap;

public class StudyGroupListAdapter extends BaseListAdapter<StudyGroupItem> {

	public boolean isEditMode = false;
	/**
	 * Empty with the one-argument constructor and sent unchanged as the quitting user's id.
	 */
	private String userId = "";
	
	public StudyGroupListAdapter(Activity context) {
		super(context);
	}
	
	public StudyGroupListAdapter(Activity context,String userId) {
		super(context);
		this.userId = userId;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		if (convertView==null) {
			viewHolder=new ViewHolder();
			convertView=mContext.getLayoutInflater().inflate(R.layout.item_study_group, null);
			viewHolder.teacherImg=(ImageView) convertView.findViewById(R.id.teacherImg);
			viewHolder.teacherName=(TextView) convertView.findViewById(R.id.teacherName);
			viewHolder.groupName=(TextView) convertView.findViewById(R.id.groupName);
			viewHolder.dropOutBtn=(ImageView) convertView.findViewById(R.id.dropOutBtn);
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder=(ViewHolder) convertView.getTag();
		}
		
		// teacherImg is not set here, so it shows whatever its layout gives it.
		viewHolder.teacherName.setText(mList.get(position).teacherName);
		viewHolder.groupName.setText(mList.get(position).groupName);
		
		
		if(!isEditMode){
			viewHolder.dropOutBtn.setVisibility(View.GONE);
		}
		else{
			viewHolder.dropOutBtn.setVisibility(View.VISIBLE);
		}
		
		final int pos = position;
		// Replaced on each bind so the dialog always acts, through pos, on the item this row now
		// shows.
		viewHolder.dropOutBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setTitle("退出分组");
				builder.setMessage("确定退出该分组？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						HashMap<String,String> params = new HashMap<String, String>();
						params.put("userId", userId);
						params.put("teacherId", mList.get(pos).teacherId + "");
						params.put("groupId", mList.get(pos).groupId + "");

						JSONPostRequest<BaseModel> postRequest = new JSONPostRequest<BaseModel>();
						postRequest.setOnLoadCompleteListener(new JSONPostRequest.OnLoadCompleteListener<BaseModel>() {
							@Override
							public void onLoadComplete(BaseModel t) {
								// A null response shows the request-failed toast, and a failed
								// code shows the server's msg; any other code gives no toast and
								// makes no change to the list.
								if(t != null){
									if(Constants.CODE_SUCCESS.equals(t.code)){
										ToastUtil.showShortMessage(mContext, "退组成功!");
										// Removing only after confirmation keeps the list in step
										// with the server; notifyDataSetChanged rebinds the rows,
										// so every item past pos moves up one position.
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
						postRequest.startLoadWithCookie(mContext, "正在提交...", Urls.QUIT_GROUP_URL, BaseModel.class, params);
					}});
				builder.setNegativeButton("取消", null);
				builder.create();
				builder.show();
			}
		});
		
		return convertView;
	}
	
	static class ViewHolder{
		ImageView teacherImg;
		TextView teacherName;
		TextView groupName;
		ImageView dropOutBtn;
	}

}

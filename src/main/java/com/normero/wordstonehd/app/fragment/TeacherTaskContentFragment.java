/*
 * Right-hand panel of the main screen. It reads the task list that MainActivity put in its
 * arguments and shows it through a TeacherTaskCountAdapter. A tap opens TeacherSelectModelActivity
 * with the tapped TeacherTask as an extra and slides the new screen in from the left.
 */
package com.normero.wordstonehd.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.normero.wordstonehd.app.R;
import com.normero.wordstonehd.app.activity.TeacherSelectModelActivity;
import com.normero.wordstonehd.app.adapter.TeacherTaskCountAdapter;
import com.normero.wordstonehd.app.config.Constants;
import com.normero.wordstonehd.app.model.TeacherTask;

import java.util.ArrayList;

/**
 * 老师任务内容：所选老师的任务列表
 */
public class TeacherTaskContentFragment extends SherlockFragment {
	private TeacherTaskCountAdapter adapter;
	/**
	 * Kept as a field so the click handler maps a position to the same task the adapter shows in
	 * that row.
	 */
	private ArrayList<TeacherTask> taskList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_teacher_task_content, null);
		ListView taskListView = (ListView) v.findViewById(R.id.lv_teacher_task);
		// Without arguments, taskList stays null and is handed to the adapter as null.
		if (getArguments() != null) {
			taskList = getArguments().getParcelableArrayList(Constants.TeacherTask.PARAM_MENU_TASK_LIST);
		}
		adapter = new TeacherTaskCountAdapter(getActivity());
		adapter.setList(taskList);
		taskListView.setAdapter(adapter);
		// 点击任务进入选择学习模式
		taskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), TeacherSelectModelActivity.class);
				// The position indexes taskList directly, which matches the adapter's row order.
				intent.putExtra(Constants.TeacherTask.PARAM_MENU_TASK, taskList.get(position));
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		return v;
	}
}

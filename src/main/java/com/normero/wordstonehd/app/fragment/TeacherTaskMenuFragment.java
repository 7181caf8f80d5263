/*
 * Shows the teacher's task groups in a list. Tapping a group highlights it and replaces the
 * activity's content_frame with a TeacherTaskContentFragment holding that group's tasks. The
 * groups arrive under the TeacherTask.PARAM_MENU_GROUP_LIST argument. The highlight is each
 * group's isOn flag, which moves from the row at currentPage to the tapped row.
 */
package com.normero.wordstonehd.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.normero.android.devlib.utils.ToastUtil;
import com.normero.wordstonehd.app.R;
import com.normero.wordstonehd.app.adapter.TeacherTaskMenuAdapter;
import com.normero.wordstonehd.app.config.Constants;
import com.normero.wordstonehd.app.model.TeacherTaskGroup;

import java.util.ArrayList;

/**
 * 老师任务列表
 */
public class TeacherTaskMenuFragment extends SherlockListFragment {
	private TeacherTaskMenuAdapter adapter;
	private ArrayList<TeacherTaskGroup> gropList;
	/**
	 * Starts at 0, so the first group is treated as highlighted until another one is tapped.
	 */
	private int currentPage = 0; // 移动指针当前索引

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_teacher_tasks_menu, null);
		// Without arguments gropList stays null and is passed to the adapter that way.
		if (getArguments() != null) {
			gropList = getArguments().getParcelableArrayList(Constants.TeacherTask.PARAM_MENU_GROUP_LIST);
			
		}
		adapter = new TeacherTaskMenuAdapter(getActivity());
		adapter.setList(gropList);
		setListAdapter(adapter);
		return v;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Tapping the row that is already highlighted skips the flag update but still reloads its
		// content below.
		if (currentPage != position) {
			gropList.get(position).isOn = 1;
			gropList.get(currentPage).isOn = 0;
			adapter.notifyDataSetChanged();
			currentPage = position;
		}
		
		// The group is read back through the adapter. A null group, or a group whose taskList is
		// null, shows a toast instead of switching content.
		TeacherTaskGroup task = (TeacherTaskGroup) adapter.getItem(position);
		Bundle bundle = new Bundle();
		if (task != null) {
			if (task.taskList != null) {
				// The tasks travel under PARAM_MENU_TASK_LIST, the key the content fragment reads.
				bundle.putParcelableArrayList(Constants.TeacherTask.PARAM_MENU_TASK_LIST, task.taskList);
				TeacherTaskContentFragment teacherTaskContentFragment = new TeacherTaskContentFragment();
				teacherTaskContentFragment.setArguments(bundle);
				// replace removes whatever fragment is in content_frame, and the transaction is
				// committed without being added to the back stack.
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, teacherTaskContentFragment).commit();
			} else {
				 ToastUtil.showLongMessage(getActivity(), "还没有任务数据");
			}
		} else {
			ToastUtil.showLongMessage(getActivity(), "还没有任务数据");
		}
	}
}

/*
 * Shows the lessons of one book in a grid and lets the user mark lessons to add to a self-study
 * task. The lesson list, book name and category name come in as fragment arguments, which
 * SelfStudyMenuFragment fills. Each tap flips a lesson's isSelected between 0 and 2, and
 * makeLesson then copies that change into the checkedLesson list of the hosting
 * AddNewSelfTaskActivity. Lessons already at 1 were chosen earlier and cannot be toggled.
 */
package com.normero.wordstonehd.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.normero.android.devlib.utils.ToastUtil;
import com.normero.wordstonehd.app.R;
import com.normero.wordstonehd.app.activity.AddNewSelfTaskActivity;
import com.normero.wordstonehd.app.adapter.LessonListAdapter;
import com.normero.wordstonehd.app.model.Lesson;
import com.normero.wordstonehd.app.model.SelfStudyItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务具体课程
 */
public class SelfStudyContentFragment extends SherlockFragment {
	private LessonListAdapter adapter;
	private List<Lesson> list;
	/**
	 * Defaults to empty so every SelfStudyItem built here gets a non-null name even when the
	 * argument is missing.
	 */
	private String categoryName = "";
	private String bookName = "";
	/**
	 * Cached in onCreateView; makeLesson checks it to decide whether the host is an
	 * AddNewSelfTaskActivity.
	 */
	private Activity mActivity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = getActivity();
		View v = inflater.inflate(R.layout.fragment_lesson_list, null);
		GridView lessonGrid = (GridView) v.findViewById(R.id.lessonGrid);
		TextView title = (TextView) v.findViewById(R.id.gridTitle);
		list = new ArrayList<Lesson>();
			// getArguments() must be non-null here, but each key is optional and falls back to the
			// defaults set above.
			if (getArguments().<Lesson>getParcelableArrayList("lessons") != null) {
				list = getArguments().getParcelableArrayList("lessons");
			}
			if (getArguments().getString("bookName") != null) {
				bookName = getArguments().getString("bookName");
			}
			if (getArguments().getString("categoryName") != null) {
				categoryName = getArguments().getString("categoryName");
			}
		title.setText(bookName);
		adapter = new LessonListAdapter(getActivity());
		adapter.setList(list);
		lessonGrid.setAdapter(adapter);
		lessonGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the same list object that was given to the adapter, so the
				// flags changed below are what the grid redraws from.
				Lesson lesson = list.get(position);
				// isSelected 1 is set by SelfStudyMenuFragment for lessons that match a previously
				// selected lesson.
				if (lesson.isSelected == 1) {
					ToastUtil.showShortMessage(getActivity(), "此课程已选！");
				} else {
					SelfStudyItem item = new SelfStudyItem();
					item.lessonId = list.get(position).lessonId;
					item.lessonName = list.get(position).lessonName;
					item.bookName = bookName;
					item.categoryName = categoryName;
					// The new state is written before makeLesson runs, because makeLesson reads
					// lesson.isSelected to choose: 2 adds the item and 0 removes it. For example,
					// a first tap on a lesson at 0 sets it to 2 and adds it; a second tap sets it
					// back to 0 and removes it.
					if (list.get(position).isSelected == 2) {
						list.get(position).isSelected = 0;
						makeLesson(list.get(position), item);
						adapter.notifyDataSetChanged();
					} else if (list.get(position).isSelected == 0) {
						list.get(position).isSelected = 2;
						makeLesson(list.get(position), item);
						adapter.notifyDataSetChanged();
					} else {
						ToastUtil.showLongMessage(getActivity(), "添加课程！点击“完成”完成添加操作；否则不会添加！");
					}

				}
			}
		});
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 根据课程选中状态，在已选课程中添加或移除
	 * 
	 * @param lesson
	 * @param item
	 */
	private void makeLesson(Lesson lesson, SelfStudyItem item) {
		if (mActivity != null && mActivity instanceof AddNewSelfTaskActivity) {
			AddNewSelfTaskActivity addActivity = (AddNewSelfTaskActivity) getActivity();
			if (lesson.isSelected == 2) {
				addActivity.checkedLesson.add(item);
			} else if (lesson.isSelected == 0) {
				// Each tap builds a new SelfStudyItem, so removal matches on lessonId rather than
				// on the object. The last match wins, and if nothing matches, null is passed to
				// remove.
				SelfStudyItem selfStudyItem = null;
				for (SelfStudyItem ssItem : addActivity.checkedLesson) {
					if (ssItem.lessonId.equals(item.lessonId)) {
						selfStudyItem = ssItem;
					}
				}
				addActivity.checkedLesson.remove(selfStudyItem);
			}

		}
	}
}

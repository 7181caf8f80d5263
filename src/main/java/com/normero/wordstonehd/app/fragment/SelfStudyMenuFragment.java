/*
 * Lists the self-study categories. Tapping one opens a popover with that category's books, and
 * choosing a book marks its already-selected lessons and opens a SelfStudyContentFragment for it
 * through the host activity. The categories, an optional category name and the lessons selected
 * earlier all arrive as fragment arguments. The row highlight lives in each Category's isOn flag,
 * with currentItemPos pointing at the highlighted row. A mask view that belongs to the activity is
 * shown while a popover is open and hidden when it closes, both directly and through
 * MyPopoverDelegate.
 */
package com.normero.wordstonehd.app.fragment;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.normero.android.devlib.utils.LogUtil;
import com.normero.android.devlib.widget.PopoverView;
import com.normero.wordstonehd.app.R;
import com.normero.wordstonehd.app.activity.AddNewSelfTaskActivity;
import com.normero.wordstonehd.app.adapter.BookListAdapter;
import com.normero.wordstonehd.app.adapter.CategoryListAdapter;
import com.normero.wordstonehd.app.model.Book;
import com.normero.wordstonehd.app.model.Category;
import com.normero.wordstonehd.app.model.Lesson;

import java.util.ArrayList;
import java.util.List;

/**
 * 自学分类菜单，点击分类弹出书目列表
 */
public class SelfStudyMenuFragment extends SherlockFragment {
	private ListView categoryListView;
	private ArrayList<Category> list;
	private CategoryListAdapter categoryAdapter;
	private BookListAdapter bookAdapter;
	private PopoverView popoverView;
	private Activity mActivity;
	private String categoryName = "";
	/**
	 * Starts at 0, so before any tap the first row is the one whose isOn is cleared when another
	 * row is picked.
	 */
	private int currentItemPos = 0;
	private ArrayList<Lesson> selectedLessons;
	/**
	 * Looked up in the activity's layout rather than this fragment's view, so it can cover more
	 * than the category list.
	 */
	private TextView mask;

	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_category_list, null);
		
		mActivity = getActivity();
		mask = (TextView) mActivity.findViewById(R.id.mask);
		categoryListView = (ListView) v.findViewById(R.id.category_list);
		categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int pos, long id) {
			
				// Picking a different category moves the highlight and closes any open popover, so
				// a new one is built for the new category. Tapping the current row skips this and
				// keeps an open popover.
				if (pos != currentItemPos) {
					list.get(pos).isOn = 1;
					list.get(currentItemPos).isOn = 0;
					categoryAdapter.notifyDataSetChanged();
					if (popoverView != null && popoverView.isShown()) {
						popoverView.dissmissPopover(true);
						popoverView = null;
					}
				}
				currentItemPos = pos;
				categoryName = list.get(pos).categoryName;

				ViewGroup rootView = (ViewGroup) mActivity.findViewById(R.id.self_task_content_frame);

				View viewToEnclose = mActivity.getLayoutInflater().inflate(R.layout.fragment_popover_book_list, null);
				mask.setVisibility(View.VISIBLE);
				// A popover is created only when none is showing, so there is never more than one
				// at a time.
				if (popoverView == null || !popoverView.isShown()) {
					popoverView = new PopoverView(mActivity, viewToEnclose);

					// UNSPECIFIED specs let both views report their natural size. The popover
					// takes the content's natural height and half of the root's measured width;
					// for example, a root that measures 1200 wide gives a popover 600 wide.
					int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

					int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

					viewToEnclose.measure(w, h);

					rootView.measure(w, h);

					int height = viewToEnclose.getMeasuredHeight();

					int width = rootView.getMeasuredWidth();

					popoverView.setContentSizeForViewInPopover(new Point(width / 2, height));

					popoverView.setDelegate(new MyPopoverDelegate());

					// The popover is anchored to the frame of the tapped category row and drawn
					// inside the task content frame.
					popoverView.showPopoverFromRectInViewGroup(rootView,
							PopoverView.getFrameForView(view),
							15, true);
				}

				ListView listView = (ListView) viewToEnclose.findViewById(R.id.popoverList);
				// The book list is final because the book-tap listener below reads it after this
				// method returns.
				final List<Book> books = list.get(pos).bookList;

				bookAdapter = new BookListAdapter(mActivity);
				bookAdapter.setList(books);
				listView.setAdapter(bookAdapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Closes the popover and hides the mask before handing off, so neither
						// stays over the new content.
						popoverView.dissmissPopover(true);
						mask.setVisibility(View.GONE);
						// The nested scan sets isSelected to 1 on every lesson whose lessonId
						// appears in selectedLessons, which SelfStudyContentFragment treats as
						// already chosen. This relies on the selectedLessons argument having been
						// supplied.
						ArrayList<Lesson> lessons = books.get(position).lessonList;
						
						// 已选过的课程标记为已选
						for (Lesson lessonInBook : lessons) {
							for (Lesson selectedLesson : selectedLessons) {
								if (lessonInBook.lessonId.equals(selectedLesson.lessonId)) {
									lessonInBook.isSelected = 1;
								}
							}
						}

						// These keys must match the ones SelfStudyContentFragment reads: lessons,
						// bookName and categoryName.
						Bundle bundle = new Bundle();
						bundle.putParcelableArrayList("lessons", lessons);
						bundle.putString("bookName", books.get(position).bookName);
						bundle.putString("categoryName", categoryName);
						SelfStudyContentFragment contentFragment = new SelfStudyContentFragment();

						contentFragment.setArguments(bundle);
						switchFragment(contentFragment);
					}
				});
			}
		});
		list = new ArrayList<Category>();
		// getArguments() must be non-null; if the categories are missing, the empty list set just
		// above is kept.
		if (getArguments().<Category>getParcelableArrayList("categories") != null) {
			list = getArguments().getParcelableArrayList("categories");
		}
		if (getArguments().getString("categoryName") != null) {
			categoryName = getArguments().getString("categoryName");
		}

		// Unlike the other arguments, this one has no fallback and is stored as returned.
		selectedLessons = getArguments().getParcelableArrayList("selectedLessons");
		categoryAdapter = new CategoryListAdapter(mActivity);
		categoryAdapter.setList(list);
		categoryListView.setAdapter(categoryAdapter);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Keeps the mask in step with the popover whenever it shows or dismisses, including dismissals
	 * other than a book tap.
	 */
	class MyPopoverDelegate implements PopoverView.PopoverViewDelegate {
		@Override
		public void popoverViewWillShow(PopoverView view) {
			LogUtil.info("popoverViewWillShow");
			mask.setVisibility(View.VISIBLE);
		}

		@Override
		public void popoverViewDidShow(PopoverView view) {
			LogUtil.info("popoverViewDidShow");
		}

		@Override
		public void popoverViewWillDismiss(PopoverView view) {
			LogUtil.info("popoverViewWillDismiss");
			mask.setVisibility(View.GONE);
		}

		@Override
		public void popoverViewDidDismiss(PopoverView view) {
			LogUtil.info("popoverViewDidDismiss");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 切换主界面
	 * 
	 * @param fragment
	 */
	private void switchFragment(Fragment fragment) {
		// Only an AddNewSelfTaskActivity host can switch content; under any other activity, a book
		// tap just closes the popover.
		if (mActivity != null && mActivity instanceof AddNewSelfTaskActivity) {
			AddNewSelfTaskActivity addActivity = (AddNewSelfTaskActivity) getActivity();
			addActivity.switchContent(fragment);
		}
	}
}

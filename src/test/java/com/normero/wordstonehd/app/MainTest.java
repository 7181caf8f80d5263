/*
 * Checks the main screen. The menu fragment lists the user's teachers and the content fragment
 * lists the chosen teacher's tasks with a mode icon per row. A tapped task opens the mode chooser,
 * the action bar leads to the other screens, and a lost session returns to login. menuFragment and
 * tasks look their fragment up by frame id on every call, so each call sees whichever fragment
 * currently fills that frame.
 */
package com.normero.wordstonehd.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.normero.wordstonehd.app.activity.LoginActivity;
import com.normero.wordstonehd.app.activity.MainActivity;
import com.normero.wordstonehd.app.activity.MyWordsActivity;
import com.normero.wordstonehd.app.activity.SelfStudyActivity;
import com.normero.wordstonehd.app.activity.StudyGroupActivity;
import com.normero.wordstonehd.app.activity.TeacherSelectModelActivity;
import com.normero.wordstonehd.app.config.Constants;
import com.normero.wordstonehd.app.fragment.TeacherTaskContentFragment;
import com.normero.wordstonehd.app.model.TeacherTask;
import com.normero.wordstonehd.app.model.TeacherTaskGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

public class MainTest extends ScreenTest {

	private SherlockListFragment menuFragment() {
		return (SherlockListFragment) ((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentById(R.id.menu_frame);
	}

	/** The task list now in content_frame. */
	private ListView tasks() {
		TeacherTaskContentFragment content = (TeacherTaskContentFragment) ((FragmentActivity) host.current())
				.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		return (ListView) content.getView().findViewById(R.id.lv_teacher_task);
	}

	private static String names(ListView list) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			s.append(((TeacherTask) list.getAdapter().getItem(i)).taskName).append(' ');
		}
		return s.toString().trim();
	}

	private static int icon(View row, int id) {
		// Gives the resource id the row's drawable was created from, so an icon can be compared
		// with an R.drawable id.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** job 4: the user's teachers, the first one's tasks with their mode icons; another teacher; a task */
	@Test
	public void teachersAndTheirTasksAreShown() {
		login();
		ListView teachers = menuFragment().getListView();
		assertEquals(2, teachers.getAdapter().getCount());
		assertEquals("王丽", ((TeacherTaskGroup) teachers.getAdapter().getItem(0)).teacherName);
		assertEquals("张伟", ((TeacherTaskGroup) teachers.getAdapter().getItem(1)).teacherName);
		assertEquals("水果单词 动物单词", names(tasks()));
		View row = row(tasks(), 0);
		assertEquals(R.drawable.ic_teacher_diction, icon(row, R.id.iv_select_words));
		assertEquals(R.drawable.ic_teacher_select_chart_gary, icon(row, R.id.iv_select_image));
		// the row reused for 动物单词, which has no 单词组拼, hides that icon
		row = tasks().getAdapter().getView(1, row, tasks());
		assertEquals(View.GONE, row.findViewById(R.id.iv_words_spelling).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.iv_select_image).getVisibility());

		tap(teachers, 1);
		assertEquals("文具单词", names(tasks()));
		tap(tasks(), 0);
		Activity modes = host.current();
		assertEquals(TeacherSelectModelActivity.class, modes.getClass());
		// The chooser receives the tapped task as a Parcelable extra; id "3" is 张伟's 文具单词.
		assertEquals("3", ((TeacherTask) modes.getIntent().getParcelableExtra(Constants.TeacherTask.PARAM_MENU_TASK)).taskId);
	}

	/** job 4: the action bar leads to self-study, study groups and my words */
	@Test
	public void actionBarLeadsToTheOtherScreens() {
		login();
		assertEquals(SelfStudyActivity.class, clickMenu(0).getClass());
		assertEquals(MainActivity.class, clickHome().getClass());
		assertEquals(StudyGroupActivity.class, clickMenu(1).getClass());
		assertEquals(MainActivity.class, clickHome().getClass());
		assertEquals(MyWordsActivity.class, clickMenu(2).getClass());
	}

	/** job 21 on the main screen: a lost session ("12") brings back the login screen alone */
	@Test
	public void lostSessionReturnsToLogin() {
		// the stand-in forgets every session it gives
		server.sessions = new HashMap<String, String>() {
			@Override
			public String put(String key, String value) {
				return null;
			}
		};
		assertEquals(LoginActivity.class, login().getClass());
		assertTrue(server.requests.contains("/eduapp-mobile/student/task.do"));
		assertTrue(ShadowToast.showedToast("登录已失效，请重新登录"));
		assertEquals(1, host.stack.size());
	}
}

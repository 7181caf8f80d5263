/*
 * Robolectric tests of the self-study lesson list, run against the test's school server. They
 * cover listing, deleting and opening lessons, adding lessons from a book, the add screen being
 * stopped before its reply arrives, a refused delete, and a lost session. Each test calls login()
 * and then clickMenu(0) on the main screen to reach the list. server.users.get(0).lessonIds is
 * read back to prove what reached the server. Some tests change server state directly before an
 * action, such as removing a lesson id or a session, so the app meets a refusal.
 */
package com.normero.wordstonehd.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;

import com.normero.android.devlib.volley.RequestManager;
import com.normero.wordstonehd.app.activity.AddNewSelfTaskActivity;
import com.normero.wordstonehd.app.activity.LoginActivity;
import com.normero.wordstonehd.app.activity.MainActivity;
import com.normero.wordstonehd.app.activity.SelfSelectModelActivity;
import com.normero.wordstonehd.app.activity.SelfStudyActivity;
import com.normero.wordstonehd.app.model.Word;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

public class SelfStudyTest extends ScreenTest {

	/** job 6: the list, delete mode deleting on the server, a lesson opening its modes */
	@Test
	public void lessonsAreListedDeletedAndOpened() {
		login();
		// On the main screen, menu 0 opens the list. Outside delete mode, each row's delete button
		// is GONE.
		assertEquals(SelfStudyActivity.class, clickMenu(0).getClass());
		AdapterView<?> grid = view(R.id.selfTaskList);
		// The first user starts with lessons 1 and 3, shown by name in list order. The 1 and 3 are
		// confirmed by the id lists checked later.
		assertEquals("Unit 1 水果;Unit 3 颜色;", shown(grid, R.id.lessonName));
		assertEquals(View.GONE, row(grid, 0).findViewById(R.id.delLessonBtn).getVisibility());

		// On the list, the same menu item 0 toggles delete mode. Its title is 完成 while deleting
		// and goes back to 删除 afterwards.
		clickMenu(0);
		assertEquals("完成", menu(host.current()).findItem(0).getTitle());
		View del = row(grid, 0).findViewById(R.id.delLessonBtn);
		assertEquals(View.VISIBLE, del.getVisibility());
		// Deleting row 0 removes lesson 1 on the server as well as in the list, so the server
		// keeps only "3" and a success toast is shown.
		click(del);
		assertEquals(Arrays.asList("3"), server.users.get(0).lessonIds);
		assertEquals("Unit 3 颜色;", shown(grid, R.id.lessonName));
		assertEquals("删除成功!", lastToast());

		clickMenu(0);
		assertEquals("删除", menu(host.current()).findItem(0).getTitle());
		// With delete mode off, tapping a row opens the mode chooser with the "type" extra "0".
		// The chooser's wordList, read by reflection, holds lesson 3's four words with "red"
		// first.
		Activity modes = tap(grid, 0);
		assertEquals(SelfSelectModelActivity.class, modes.getClass());
		assertEquals("0", modes.getIntent().getStringExtra("type"));
		List<Word> words = ReflectionHelpers.getField(modes, "wordList");
		assertEquals("red", words.get(0).word);
		assertEquals(4, words.size());

		// every lesson deleted, 完成, one added: the added one opens too
		modes.onBackPressed();
		// Settling lets the chooser finish so the list is in front again before its menu is
		// clicked.
		host.settle();
		clickMenu(0);
		// The last lesson is deleted, leaving an empty list. Then 完成, menu 1 opens the add screen,
		// lesson 1 of the first book is ticked, and the add screen's menu 0 (Done) puts it into
		// the empty list.
		click(row(grid, 0).findViewById(R.id.delLessonBtn));
		clickMenu(0);
		clickMenu(1);
		tap(view(R.id.lessonGrid), 1);
		clickMenu(0);
		assertEquals(SelfSelectModelActivity.class, tap(grid, 0).getClass());
	}

	/** job 7: a category, a book, ticking two lessons, Done: both join the list; chosen ones refuse */
	@Test
	@Config(qualifiers = "large-land")
	public void lessonsAreAddedFromABook() {
		login();
		clickMenu(0);
		AdapterView<?> mine = view(R.id.selfTaskList);
		AddNewSelfTaskActivity add = (AddNewSelfTaskActivity) clickMenu(1);
		// Done with nothing ticked returns the same add screen and only toasts.
		assertEquals(add, clickMenu(0));
		assertEquals("没有选择课程！", lastToast());
		// the first book opens with the lessons already chosen marked
		AdapterView<?> lessons = view(R.id.lessonGrid);
		// The two 已选 rows are lessons already in the user's list. Tapping one toasts and leaves
		// checkedLesson empty, so it can never be added twice.
		assertEquals("已选;;已选;", shown(lessons, R.id.lessonState));
		tap(lessons, 0);
		assertEquals("此课程已选！", lastToast());
		assertTrue(add.checkedLesson.isEmpty());

		// on a tablet the categories are beside the lessons; a category's books pop over them
		AdapterView<?> categories = view(R.id.category_list);
		assertEquals("人教版;外研版;", shown(categories, R.id.menuCategoryName));
		tap(categories, 1);
		AdapterView<?> books = view(R.id.popoverList);
		assertEquals("一年级上册;一年级下册;", shown(books, R.id.bookName));
		View book = books.getChildAt(1);
		// touch() sends a touch to the row view rather than an item click, so the row has to lie
		// inside the popover list's laid-out height.
		assertTrue(book.getBottom() <= books.getHeight());
		touch(book);
		// Choosing a book hides the mask, which closes the popover.
		assertEquals(View.GONE, view(R.id.mask).getVisibility());
		lessons = view(R.id.lessonGrid);
		assertEquals("Module 1 教室;Module 2 复习;Module 3 颜色;", shown(lessons, R.id.lessonName));
		// Ticks toggle: rows 0 and 2 on, then 1 on, then 2 off again, leaving ✓ on 0 and 1 only.
		tap(lessons, 0);
		tap(lessons, 2);
		tap(lessons, 1);
		tap(lessons, 2);
		assertEquals("✓;✓;;", shown(lessons, R.id.lessonState));

		// Done sends addLessons.do and returns to the list. The server appends the two ticked
		// lessons, 8 and 9, after 1 and 3. The list shows them last, with 外研版 and 一年级下册.
		assertEquals(SelfStudyActivity.class, clickMenu(0).getClass());
		assertTrue(server.requests.contains("/eduapp-mobile/student/addLessons.do"));
		assertEquals(Arrays.asList("1", "3", "8", "9"), server.users.get(0).lessonIds);
		assertEquals("Unit 1 水果;Unit 3 颜色;Module 1 教室;Module 2 复习;", shown(mine, R.id.lessonName));
		assertEquals("人教版;人教版;外研版;外研版;", shown(mine, R.id.categoryName));
		assertTrue(shown(mine, R.id.bookName).endsWith(";一年级下册;一年级下册;"));
	}

	/** job 7: the add screen left (its state saved) before the lessons arrive still shows them */
	@Test
	public void addScreenLeftBeforeTheReplyShowsTheLessons() throws Exception {
		login();
		clickMenu(0);
		// performIdentifierAction fires menu item 1 directly, so the started intent can be taken
		// and the screen built by hand below.
		menu(host.current()).performIdentifierAction(1, 0);
		Intent add = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// the reply is held until the screen has been left
		RequestManager.getRequestQueue().stop();
		// setup() creates, starts and resumes the screen, whose lesson request waits in the
		// stopped queue. The screen is then paused, its state saved and stopped before the queue
		// restarts and delivers the reply.
		ActivityController<AddNewSelfTaskActivity> screen = Robolectric.buildActivity(AddNewSelfTaskActivity.class, add).setup();
		screen.pause().saveInstanceState(new Bundle()).stop();
		RequestManager.getRequestQueue().start();
		FragmentManager fragments = screen.get().getSupportFragmentManager();
		// Volley answers on its own threads and posts the result to the main looper. So this loop
		// idles the looper and sleeps 25 ms, at most 200 times (about 5 s), and stops as soon as
		// the fragment is attached.
		for (int i = 0; i < 200 && fragments.findFragmentById(R.id.self_task_content_frame) == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		// In the support library, a plain fragment commit after onSaveInstanceState throws
		// IllegalStateException. This checks that the reply's fragment is still added.
		assertNotNull(fragments.findFragmentById(R.id.self_task_content_frame));
		// The test built this screen itself, so it destroys it too.
		screen.destroy();
	}

	/** job 6: a delete the server refuses keeps the lesson; leaving delete mode asks first */
	@Test
	public void refusedDeleteKeepsLessonAndLeavingAsks() {
		login();
		clickMenu(0);
		AdapterView<?> grid = view(R.id.selfTaskList);
		clickMenu(0);
		// Lesson 1 is removed on the server first, so deleting row 0 is refused. The server's
		// message is toasted and both rows stay.
		server.users.get(0).lessonIds.remove("1");
		click(row(grid, 0).findViewById(R.id.delLessonBtn));
		assertEquals("没有该课程", lastToast());
		assertEquals("Unit 1 水果;Unit 3 颜色;", shown(grid, R.id.lessonName));

		// With delete mode still on, Home asks first. The negative button keeps the list, and the
		// positive button returns to MainActivity.
		clickHome();
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(SelfStudyActivity.class, host.current().getClass());
		clickHome();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(MainActivity.class, host.current().getClass());
	}

	/** jobs 7, 21: a lost session on Done shows the message, opens login and closes every screen */
	@Test
	public void lostSessionOnDoneReturnsToLogin() {
		login();
		clickMenu(0);
		clickMenu(1);
		// Row 1 of the first book is a lesson not yet chosen, so Done has something to send.
		tap(view(R.id.lessonGrid), 1);
		// Removing the entry whose value is "1" drops the logged-in session, so Done's request
		// meets a lost session.
		server.sessions.values().remove("1");
		assertEquals(LoginActivity.class, clickMenu(0).getClass());
		assertEquals("登录已失效，请重新登录", lastToast());
		// A stack of one screen means every earlier screen was finished and only login is left.
		// The unchanged ids show that nothing was added.
		assertEquals(1, host.stack.size());
		assertEquals(Arrays.asList("1", "3"), server.users.get(0).lessonIds);
	}
}

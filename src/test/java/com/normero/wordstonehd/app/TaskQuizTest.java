/*
 * Robolectric tests of the teacher-task mode chooser and the two picture choice quizzes, opened
 * from the main screen's teacher and task lists. The tests learn a page's word from the voice file
 * it fetched: voiced() takes the last .wav request the server saw and maps its folder back to a
 * word. choice() then picks the corner whose caption does or does not match that word. quiz()
 * answers pages until the activity changes, and the tests check the result screen, the stored
 * result and the number of saves.
 */
package com.normero.wordstonehd.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.normero.wordstonehd.app.activity.MainActivity;
import com.normero.wordstonehd.app.activity.MyWordsActivity;
import com.normero.wordstonehd.app.activity.SelectImageActivity;
import com.normero.wordstonehd.app.activity.SelectWordsActivity;
import com.normero.wordstonehd.app.activity.TeacherSelectModelActivity;
import com.normero.wordstonehd.app.activity.TestResultActivity;
import com.normero.wordstonehd.app.activity.WordSpellActivity;
import com.normero.wordstonehd.stub.SchoolServer;

import org.junit.Test;

public class TaskQuizTest extends ScreenTest {
	private static final String SAVE = "/eduapp-mobile/student/saveStudyResult.do";
	/**
	 * These are the tag suffixes of a page's four choices, in the order guess mode tries them.
	 */
	private static final String[] CORNERS = { "LeftTop", "RightTop", "LeftBottom", "RightBottom" };

	/** A list on the main screen: the teachers (R.id.menu_frame) or the tasks (R.id.content_frame). */
	private Activity tap(int frame, int listId, int pos) {
		// The list is looked up inside the fragment in that frame of the current screen. The cast
		// fails if the current screen is not a FragmentActivity.
		return tap((ListView) ((FragmentActivity) host.current()).getSupportFragmentManager()
				.findFragmentById(frame).getView().findViewById(listId), pos);
	}

	private Activity openTask(int pos) {
		return tap(R.id.content_frame, R.id.lv_teacher_task, pos);
	}

	private Activity chooseMode(int pos) {
		return tap(view(R.id.gv_select_model), pos);
	}

	private Activity back() {
		host.current().onBackPressed();
		host.settle();
		return host.current();
	}

	/** The word whose voice the quiz fetched last (each page's voice is fetched when the page shows). */
	private String voiced() {
		// Requests are walked newest first. A path ending in .wav carries the wordId as its
		// second-last segment, so ".../12/x.wav" gives the word with wordId 12. The result is null
		// if no voice was fetched or no word matches.
		for (int i = server.requests.size() - 1; i >= 0; i--) {
			String[] p = server.requests.get(i).split("/");
			if (p[p.length - 1].endsWith(".wav")) {
				for (SchoolServer.Word w : server.words) {
					if (w.wordId.equals(p[p.length - 2])) {
						return w.word;
					}
				}
			}
		}
		return null;
	}

	/** The choice on a page whose word is (right) or is not the given word. */
	private View choice(ViewPager pager, String view, String text, int page, String word, boolean right) {
		for (String c : CORNERS) {
			// With right true this returns the choice whose caption equals the word; with right
			// false, the first choice whose caption differs.
			if (((TextView) pager.findViewWithTag(text + c + page)).getText().toString().equals(word) == right) {
				return pager.findViewWithTag(view + c + page);
			}
		}
		return null;
	}

	/**
	 * Runs a choice quiz to its end: each page's choices are tagged view+corner+page, their words
	 * text+corner+page. The word wrongOn first gets the same wrong choice twice; the right choice
	 * is tapped twice, the second time before the next page shows. With guess the choices are
	 * tried in turn (the voices are cached then, so voiced() no longer tells the word).
	 */
	private Activity quiz(String view, String text, String wrongOn, boolean guess) {
		Activity quiz = host.current();
		// The loop runs until the quiz gives way to another screen. next checks that pages advance
		// one at a time from 0.
		for (int next = 0; host.current() == quiz; next++) {
			ViewPager pager = view(R.id.word_scan_pager);
			int page = pager.getCurrentItem();
			assertEquals(next, page);
			String word = voiced();
			if (guess) {
				// Corners are clicked in order until the page turns or the quiz ends.
				for (int i = 0; host.current() == quiz && pager.getCurrentItem() == page; i++) {
					click(pager.findViewWithTag(view + CORNERS[i] + page));
				}
				continue;
			}
			if (word.equals(wrongOn)) {
				View wrong = choice(pager, view, text, page, word, false);
				click(wrong);
				click(wrong);
				// The same wrong choice twice never turns the page.
				assertEquals(page, pager.getCurrentItem());
			}
			View right = choice(pager, view, text, page, word, true);
			// The right choice is tapped twice. The next round's check that the page is next shows
			// that the double tap neither skips a page nor scores twice.
			right.performClick();
			click(right);
		}
		return host.current();
	}

	/** job 5: each mode with right/total; the choice modes refuse a task of fewer than four words */
	@Test
	public void modesShowCountsAndChoiceModesNeedFourWords() {
		login();
		assertEquals(TeacherSelectModelActivity.class, openTask(0).getClass());
		// The chooser lists the modes, with 4 and /5 from an earlier saved 看图选词 result.
		assertTrue(texts(), texts().contains("单词浏览, 看图选词, 4, /5, 听词选图, 单词组拼"));
		back();
		// 张伟's task 文具单词 has three words
		tap(R.id.menu_frame, android.R.id.list, 1);
		openTask(0);
		// Positions 1 and 2 (看图选词, 听词选图) refuse a three-word task with toasts. Position 3 opens
		// spelling at 1/3.
		assertEquals(TeacherSelectModelActivity.class, chooseMode(1).getClass());
		assertEquals("对不起，本任务单词数小于4个，不能进行看图选词测试", lastToast());
		assertEquals(TeacherSelectModelActivity.class, chooseMode(2).getClass());
		assertEquals("对不起，本任务单词数小于4个，不能进行听词选图测试", lastToast());
		assertEquals(WordSpellActivity.class, chooseMode(3).getClass());
		assertTrue(texts(), texts().contains("1/3"));
	}

	/** jobs 9, 14 (issue 7): look and choose; one wrong word counted once, sent once, then in my words */
	@Test
	public void pictureQuizCountsAWrongWordOnceAndSendsOnce() {
		login();
		openTask(1);
		assertEquals(SelectWordsActivity.class, chooseMode(0).getClass());
		assertTrue(texts(), texts().startsWith("[1/4, "));
		// "dog" is answered wrong twice before being answered right, giving 3 right, 1 wrong, 4 in
		// all.
		assertEquals(TestResultActivity.class, quiz("ckb", "ckb", "dog", false).getClass());
		assertTrue(texts(), texts().contains("答对：3, 答错：1, 总数：4"));
		// The result stored under "1/1/2/2" is {3, 1}, and exactly one save was sent.
		assertArrayEquals(new int[] { 3, 1 }, server.results.get("1/1/2/2"));
		assertEquals(1, sent(SAVE));

		assertEquals(MainActivity.class, click(view(R.id.btn_back)).getClass());
		openTask(1);
		chooseMode(0);
		// A second run that guesses every page still leaves only one save.
		assertEquals(TestResultActivity.class, quiz("ckb", "ckb", null, true).getClass());
		assertEquals(1, sent(SAVE));

		click(view(R.id.btn_back));
		// Menu 2 on the main screen opens my words, which now contains the missed "dog".
		assertEquals(MyWordsActivity.class, clickMenu(2).getClass());
		assertTrue(texts(), texts().contains("dog"));
	}

	/** jobs 10, 14: listen and choose the picture; the chooser shows the new counts next time */
	@Test
	public void listeningQuizCountsAWrongWordOnce() {
		login();
		openTask(0);
		assertEquals(SelectImageActivity.class, chooseMode(2).getClass());
		// "img" tags the picture choices and "tv" their captions. "pear" is the word answered
		// wrong.
		assertEquals(TestResultActivity.class, quiz("img", "tv", "pear", false).getClass());
		assertTrue(texts(), texts().contains("答对：4, 答错：1, 总数：5"));
		assertEquals(1, sent(SAVE));

		// Logging in again reloads the tasks, so the chooser shows the new 4 of 5 beside 听词选图.
		login();
		openTask(0);
		assertTrue(texts(), texts().contains("听词选图, 4, /5"));
	}
}

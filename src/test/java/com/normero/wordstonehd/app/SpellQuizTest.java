/*
 * Robolectric tests of the spelling and typing quizzes, and of the rule that choice modes need at
 * least four words. The quizzes are reached from self-study lessons or teacher tasks. The helpers
 * find each page's widgets in word_scan_pager by tags made of a prefix plus the page index. They
 * spell by tapping tiles or type and press Done, then settle the host so page turns and the result
 * screen arrive before the next assertion. Each quiz test reads the right word from the page,
 * answers one page wrong twice, answers every page right, and then checks the result counts and
 * how many times saveStudyResult.do was sent.
 */
package com.normero.wordstonehd.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.normero.android.devlib.widget.viewpager.AnimateViewPager;
import com.normero.wordstonehd.app.activity.ListenWordsSpellingActivity;
import com.normero.wordstonehd.app.activity.SelectWordsActivity;
import com.normero.wordstonehd.app.activity.SelfSelectModelActivity;
import com.normero.wordstonehd.app.activity.TestResultActivity;
import com.normero.wordstonehd.app.activity.WordSpellActivity;
import com.normero.wordstonehd.app.activity.WriteWordsActivity;
import com.normero.wordstonehd.app.adapter.WordSpellGrideAdapter;
import com.normero.wordstonehd.app.model.StudyMode;
import com.normero.wordstonehd.stub.SchoolServer;

import org.junit.Test;

public class SpellQuizTest extends ScreenTest {

	/** From the main screen: self-study, the lesson at pos, then the mode's icon. */
	private Activity lessonMode(int pos, int icon) {
		clickMenu(0);
		tap(view(R.id.selfTaskList), pos);
		return click(view(icon));
	}

	private AnimateViewPager pager() {
		return view(R.id.word_scan_pager);
	}

	/** The word of a page (the answer the page shows after a wrong try). */
	private String word(int page) {
		// Child 0 of the layout tagged "layout_imgWord" plus the page index is the TextView
		// holding that page's word.
		return ((TextView) ((ViewGroup) pager().findViewWithTag("layout_imgWord" + page)).getChildAt(0)).getText().toString();
	}

	/** Taps the letter tiles of a page in the order of the letters given. */
	private void spell(int page, String letters) {
		GridView grid = (GridView) pager().findViewWithTag("gvWords" + page);
		for (char c : letters.toCharArray()) {
			// indexOf finds the first tile in the adapter's current list whose text is that
			// letter. getView(i, null, grid) builds a fresh view for the click, so the grid need
			// not be laid out.
			int i = ((WordSpellGrideAdapter) grid.getAdapter()).getList().indexOf(String.valueOf(c));
			grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
		}
		host.settle();
	}

	/** Types into a page's field and presses Done. */
	private void type(int page, String text) {
		EditText input = (EditText) pager().findViewWithTag("input" + page);
		input.setText(text);
		// IME_ACTION_DONE passed to onEditorAction acts as the keyboard's Done key, which is what
		// submits the answer.
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
		host.settle();
	}

	private void assertResult(int right, int wrong, int total) {
		assertEquals(TestResultActivity.class, host.current().getClass());
		// The three counts are read from the result screen with their labels 答对, 答错 and 总数
		// attached.
		assertEquals("答对：" + right, ((TextView) view(R.id.tv_right_num)).getText().toString());
		assertEquals("答错：" + wrong, ((TextView) view(R.id.tv_error_num)).getText().toString());
		assertEquals("总数：" + total, ((TextView) view(R.id.tv_total_num)).getText().toString());
	}

	/** job 11: spelling from the tiles of a self-study lesson; a word spelled wrong twice counts once; nothing is sent */
	@Test
	public void spellFromLetterTiles() {
		login();
		assertEquals(WordSpellActivity.class, lessonMode(1, R.id.iv_dczp).getClass());
		String first = word(0);
		// The reversed word is the wrong answer; for example, "red" is spelled "der".
		String wrong = new StringBuilder(first).reverse().toString();
		// Both wrong tries stay on page 0 and put all the word's letters back on the tiles.
		for (int i = 0; i < 2; i++) {
			spell(0, wrong);
			assertEquals(0, pager().getCurrentItem());
			// the letters are back on the tiles
			assertEquals(first.length(), ((GridView) pager().findViewWithTag("gvWords0")).getAdapter().getCount());
		}
		// All four pages of lesson row 1 are then spelled right. Page 0's word counts as wrong
		// only once despite two misses, giving 3 right, 1 wrong, 4 in all.
		for (int page = 0; page < 4; page++) {
			assertEquals(page, pager().getCurrentItem());
			spell(page, word(page));
		}
		assertResult(3, 1, 4);
		// A self-study quiz never sends its result.
		assertEquals(0, sent("/eduapp-mobile/student/saveStudyResult.do"));
	}

	/** job 12: listen and type; empty input refused, case ignored, a word typed wrong twice counts once */
	@Test
	public void listenAndTypeTheWord() {
		login();
		assertEquals(ListenWordsSpellingActivity.class, lessonMode(0, R.id.iv_tcpx).getClass());
		// A blank entry is refused with a toast. The two wrong words keep the quiz on page 0.
		type(0, " ");
		assertEquals("请输入单词", lastToast());
		type(0, "xyz");
		type(0, "zzz");
		assertEquals(0, pager().getCurrentItem());
		// The upper-cased word is accepted, so letter case is ignored. Page 0 ends as the one
		// wrong of 5.
		type(0, word(0).toUpperCase());
		for (int page = 1; page < 5; page++) {
			assertEquals(page, pager().getCurrentItem());
			type(page, word(page));
		}
		assertResult(4, 1, 5);
		assertEquals(0, sent("/eduapp-mobile/student/saveStudyResult.do"));
	}

	/** Opens task 1 of the main screen and its 看图填词 mode. */
	private Activity taskWriteWords() {
		// The chooser's modes are searched by modeCode rather than by position, and an
		// AssertionError is thrown if the task has no such mode.
		tap(view(R.id.lv_teacher_task), 0);
		GridView modes = view(R.id.gv_select_model);
		for (int i = 0; i < modes.getAdapter().getCount(); i++) {
			if ("TASK_MODE_KTTC".equals(((StudyMode) modes.getAdapter().getItem(i)).modeCode)) {
				return tap(modes, i);
			}
		}
		throw new AssertionError("no 看图填词 mode");
	}

	/** job 13, 14: a teacher task's 看图填词: the result is sent once, the wrong word joins my words; the second run sends nothing */
	@Test
	public void writeWordsOfATaskSendsOnce() {
		login();
		assertEquals(WriteWordsActivity.class, taskWriteWords().getClass());
		String first = word(0);
		// Two wrong tries on page 0 are made before every page, page 0 included, is typed right.
		type(0, "xyz");
		type(0, "zzz");
		for (int page = 0; page < 5; page++) {
			assertEquals(page, pager().getCurrentItem());
			type(page, word(page));
		}
		assertResult(4, 1, 5);
		assertEquals(1, sent("/eduapp-mobile/student/saveStudyResult.do"));
		// The stored result under the key "1/1/1/5" is {4, 1}, as right and wrong.
		assertArrayEquals(new int[] { 4, 1 }, server.results.get("1/1/1/5"));
		// Afterwards myWords holds the word missed on page 0 plus wordIds 3, 6 and 12. Every other
		// server word must be absent.
		for (SchoolServer.Word w : server.words) {
			assertEquals(w.word.equals(first) || w.wordId.matches("3|6|12"), server.users.get(0).myWords.containsKey(w.wordId));
		}

		// A second all-right run shows 5 of 5, but no second save is sent and the stored {4, 1}
		// stays.
		click(view(R.id.btn_back));
		taskWriteWords();
		for (int page = 0; page < 5; page++) {
			type(page, word(page));
		}
		assertResult(5, 0, 5);
		assertEquals(1, sent("/eduapp-mobile/student/saveStudyResult.do"));
		assertArrayEquals(new int[] { 4, 1 }, server.results.get("1/1/1/5"));
	}

	/** the self-study choice modes refuse a lesson of fewer than four words and open one of four */
	@Test
	public void choiceModesNeedFourWords() {
		// Lesson 5 is added to the second user on the server before logging in as that user.
		server.users.get(1).lessonIds.add("5");
		login("xiaohong", "654321");
		// A refused mode stays on SelfSelectModelActivity with a toast, both for 看图选词 (iv_ktxc)
		// and for 听词选图 (iv_tcxt).
		assertEquals(SelfSelectModelActivity.class, lessonMode(0, R.id.iv_ktxc).getClass());
		assertEquals("对不起，本任务单词数小于4个，不能进行看图选词测试", lastToast());
		assertEquals(SelfSelectModelActivity.class, click(view(R.id.iv_tcxt)).getClass());
		assertEquals("对不起，本任务单词数小于4个，不能进行听词选图测试", lastToast());
		// Back and settle return to the list, where row 1 has enough words to open
		// SelectWordsActivity.
		host.current().onBackPressed();
		host.settle();
		tap(view(R.id.selfTaskList), 1);
		assertEquals(SelectWordsActivity.class, click(view(R.id.iv_ktxc)).getClass());
	}
}

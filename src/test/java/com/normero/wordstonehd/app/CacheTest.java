/*
 * Checks that HttpRequestCache answers a request from memory, then from a file, then from the
 * network, and that the screens' Bundles survive a Parcel. The cache test changes the
 * SchoolServer's data between calls and counts hits with sent(). A changed reply therefore proves
 * a network fetch, and an unchanged one proves a cached answer. The Parcel test round-trips
 * Bundles the screens built through trip and compares their flattened text from tree.
 */
package com.normero.wordstonehd.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.FragmentActivity;
import android.widget.AdapterView;

import com.normero.wordstonehd.app.config.Urls;
import com.normero.wordstonehd.app.model.Book;
import com.normero.wordstonehd.app.model.Category;
import com.normero.wordstonehd.app.model.Lesson;
import com.normero.wordstonehd.app.model.Word;
import com.normero.wordstonehd.app.update.cache.HttpRequestCache;
import com.normero.wordstonehd.stub.SchoolServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CacheTest extends ScreenTest {

	/** job 20: memory, then the file, then the network; a "0" reply is not kept; clearCache */
	@Test
	public void requestAnswersFromMemoryThenFileThenNetwork() throws Exception {
		Activity main = login();
		String url = Urls.SELF_STUDY_All_LIST_URL;
		HttpRequestCache first = new HttpRequestCache(main);
		String reply = first.request(url, null);
		assertTrue(reply.startsWith("{\"code\":\"1\""));
		assertEquals(1, sent("/eduapp-mobile/student/categoryList.do"));
		// From here on, any reply still equal to reply cannot have come from the server.
		server.categories.get(0).categoryName = "新版";
		HttpRequestCache second = new HttpRequestCache(main);
		assertEquals(reply, second.request(url, null));
		// After the first instance clears its cache, the second still gives the old reply and
		// sends no request.
		first.clearCache();
		assertEquals(reply, second.request(url, null));
		assertEquals(1, sent("/eduapp-mobile/student/categoryList.do"));
		// Once the second instance clears too, its request reaches the server (count 2) and
		// carries the changed name.
		second.clearCache();
		assertTrue(second.request(url, null).contains("新版"));
		assertEquals(2, sent("/eduapp-mobile/student/categoryList.do"));
		// reading the cache file leaves it closed
		int open = new File("/proc/self/fd").list().length;
		for (int i = 0; i < 50; i++) {
			assertTrue(new HttpRequestCache(main).getResults(url, null).contains("新版"));
		}
		assertTrue(new File("/proc/self/fd").list().length < open + 25);

		Map<String, String> params = new HashMap<String, String>();
		params.put("type", "0");
		params.put("typeId", "99");
		// This request yields null both times and the server sees listWords.do twice, so a failed
		// reply is not cached.
		assertNull(first.request(Urls.WORDS_LIST_URL, params));
		assertNull(first.request(Urls.WORDS_LIST_URL, params));
		assertEquals(2, sent("/eduapp-mobile/student/listWords.do"));
	}

	/**
	 * Writes the Bundle into a Parcel and reads it back from position 0. Category's class loader
	 * lets the Parcelable entries be rebuilt.
	 */
	private static Bundle trip(Bundle bundle) {
		Parcel parcel = Parcel.obtain();
		bundle.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		return parcel.readBundle(Category.class.getClassLoader());
	}

	/**
	 * Flattens the tree to one string: each category's name and isOn, then each book's lessons as
	 * id, name and isSelected. Two trees can then be compared with a single assertEquals.
	 */
	private static String tree(List<Category> categories) {
		StringBuilder s = new StringBuilder();
		for (Category c : categories) {
			s.append(c.categoryName).append(c.isOn).append('{');
			for (Book b : c.bookList) {
				s.append(b.bookName).append('[');
				for (Lesson l : b.lessonList) {
					s.append(l.lessonId).append(l.lessonName).append(l.isSelected).append(',');
				}
				s.append(']');
			}
			s.append('}');
		}
		return s.toString();
	}

	/** issue 5: a task's word list and the lesson tree, as the screens bundle them, survive a Parcel */
	@Test
	public void wordListAndCategoryTreeSurviveAParcel() {
		login();
		clickMenu(0);
		clickMenu(1);
		tap(view(R.id.lessonGrid), 1);
		Bundle shown = ((FragmentActivity) host.current()).getSupportFragmentManager()
				.findFragmentById(R.id.self_task_menu_frame).getArguments();
		ArrayList<Category> categories = shown.getParcelableArrayList("categories");
		String before = tree(categories);
		assertTrue(before, before.startsWith("人教版1{三年级上册[1Unit 1 水果1,2Unit 2 动物2,3Unit 3 颜色1,]"));
		assertEquals(before, tree(trip(shown).<Category>getParcelableArrayList("categories")));

		clickHome();
		clickHome();
		tap(view(R.id.lv_teacher_task), 0);
		// the host is not let run: the chooser's intent is read before it starts
		AdapterView<?> modes = view(R.id.gv_select_model);
		modes.performItemClick(row(modes, 0), 0, 0);
		// peekNextStartedActivity gives the chooser's intent without starting its screen; its
		// extras then go through trip.
		ArrayList<Word> words = trip(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getExtras())
				.getParcelableArrayList("word_list");
		assertEquals(5, words.size());
		for (int i = 0; i < 5; i++) {
			SchoolServer.Word w = server.words.get(i);
			assertEquals(w.wordId + w.word + w.picName + w.voiceName,
					words.get(i).wordId + words.get(i).word + words.get(i).picName + words.get(i).voiceName);
		}
	}
}

/*
 * Checks the my-words screen: it lists the user's words, and the action bar search filters them by
 * spelling ("ca" gives cat) or by Chinese meaning ("蓝" gives blue).
 */
package com.normero.wordstonehd.app;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.actionbarsherlock.widget.SearchView;
import com.normero.wordstonehd.app.activity.MyWordsActivity;
import com.normero.wordstonehd.app.model.WordVO;

import org.junit.Test;

public class MyWordsTest extends ScreenTest {

	/**
	 * Joins each adapter item's word with spaces, reading the models rather than building rows.
	 */
	private String shown(ListView list) {
		StringBuilder words = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			words.append(((WordVO) list.getAdapter().getItem(i)).word).append(' ');
		}
		return words.toString().trim();
	}

	/** job 18: my words, searched by word and by meaning */
	@Test
	public void myWordsAreListedAndSearched() {
		login();
		assertEquals(MyWordsActivity.class, clickMenu(2).getClass());
		ListView list = view(R.id.myWordList);
		assertEquals("orange cat blue", shown(list));
		SearchView search = (SearchView) menu(host.current()).findItem(0).getActionView();
		search.setQuery("ca", false);
		host.settle();
		assertEquals("cat", shown(list));
		search.setQuery("蓝", false);
		host.settle();
		assertEquals("blue", shown(list));
	}
}

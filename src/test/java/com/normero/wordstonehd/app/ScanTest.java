/*
 * Checks the study modes' voices and pictures. The first voice is downloaded once into the disk
 * cache and played through the player service, each mode's download thread ends, a failed download
 * can be retried, and missing files leave the default picture and no voice file. Helpers find a
 * page by its n/5 counter, map a page to the server's word, and count voice requests. Others list
 * the player broadcasts and count activity threads still looping.
 */
package com.normero.wordstonehd.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.normero.android.devlib.utils.ExternalOverFroyoUtils;
import com.normero.wordstonehd.app.activity.WordsScannerActivity;
import com.normero.wordstonehd.app.config.Urls;
import com.normero.wordstonehd.app.utils.DownloadUtil;
import com.normero.wordstonehd.stub.SchoolServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

public class ScanTest extends ScreenTest {

	/** The page that shows number n of 5. */
	private View page(int n) {
		// Searches the pager's children by counter text rather than by index; returns null when no
		// child shows n/5.
		ViewGroup pager = view(R.id.word_scan_pager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (((TextView) pager.getChildAt(i).findViewById(R.id.tv_word_num)).getText().toString().equals(n + "/5")) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	private SchoolServer.Word word(View page) {
		String text = ((TextView) page.findViewById(R.id.tv_scan_words)).getText().toString();
		for (SchoolServer.Word w : server.words) {
			if (w.word.equals(text)) {
				return w;
			}
		}
		return null;
	}

	private int requests(SchoolServer.Word w) {
		return sent("/eduapp/Resource/words/" + w.wordId + "/" + w.voiceName);
	}

	private File voiceDir() {
		return ExternalOverFroyoUtils.getDiskCacheDir(host.current(), "wordstone_hd/");
	}

	/** The player service's broadcasts so far. */
	private String played() {
		List<String> actions = new ArrayList<>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// Strips the service prefix so the list reads, for example, [prepared, playcompleted].
			actions.add(i.getAction().replace("com.microchid.mediaplayerservice.", ""));
		}
		return actions.toString();
	}

	private int prepared() {
		// Counts "prepared": splitting "[prepared, playcompleted, prepared, playcompleted]" gives
		// 3 parts, so the count is 2.
		return played().split("prepared").length - 1;
	}

	/** The app's threads still waiting in a Looper of their own. */
	private static int looping() {
		int n = 0;
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			String frames = Arrays.toString(stack);
			// A thread counts when its stack holds both Looper.loop and a frame from the app's
			// activity package.
			n += frames.contains("android.os.Looper.loop") && frames.contains(".app.activity.") ? 1 : 0;
		}
		return n;
	}

	/** Downloads show no progress dialog for the host to wait on: settles until done. */
	private void settleUntil(BooleanSupplier done) {
		// At most 50 rounds, so a condition that never holds ends the wait and the asserts that
		// follow report it.
		for (int i = 0; i < 50 && !done.getAsBoolean(); i++) {
			host.settle();
		}
	}

	private boolean isDefaultImage(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId() == R.drawable.defaultimage;
	}

	/** jobs 8, 19: a task's 单词浏览 pages; the first voice is downloaded, played, then cached */
	@Test
	public void pagesShowWordPictureAndPlayTheVoice() {
		login();
		tap(view(R.id.lv_teacher_task), 0);
		tap(view(R.id.gv_select_model), 0);
		assertEquals(WordsScannerActivity.class, host.current().getClass());
		View first = page(1);
		SchoolServer.Word w = word(first);
		ImageView picture = first.findViewById(R.id.iv_scan);
		settleUntil(() -> played().contains("playcompleted") && !isDefaultImage(picture));
		assertFalse(isDefaultImage(picture));
		assertEquals(1, requests(w));
		// The cached voice has the same length as the server's file for that word.
		assertEquals(new File("stubs/server/files/" + w.wordId, w.voiceName).length(),
				new File(voiceDir(), w.voiceName).length());
		View ring = view(R.id.roundProgressBar);
		assertEquals(View.GONE, ring.getVisibility());
		// progress is a private field read by reflection; 100 means the ring reached the end
		// before it was hidden.
		assertEquals(100, (int) ReflectionHelpers.getField(ring, "progress"));
		assertEquals("[prepared, playcompleted]", played());
		assertTrue(WordsScannerActivity.isAllowPlay);

		// a tap plays the cached voice; a tap while it plays starts nothing
		View play = first.findViewById(R.id.iv_play);
		play.performClick();
		// Only the main looper is idled, so playback has begun and isAllowPlay is false. The
		// second click must then add no further prepared.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(WordsScannerActivity.isAllowPlay);
		play.performClick();
		host.settle();
		assertEquals("[prepared, playcompleted, prepared, playcompleted]", played());
		assertTrue(WordsScannerActivity.isAllowPlay);
		assertEquals(1, requests(w));
	}

	/** jobs 8-13, 19: each mode's voice download ends its thread; a mode left while its voice plays plays again */
	@Test
	public void voicesEndTheirThreadsAndPlayAgainAfterLeavingWhilePlaying() {
		// every voice lasts a minute: it still plays when the pupil leaves
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		login();
		clickMenu(0);
		for (int mode : new int[] { R.id.iv_scan, R.id.iv_ktxc, R.id.iv_tcxt, R.id.iv_dczp, R.id.iv_tcpx, R.id.iv_kttc }) {
			// no voice cached: the first one is downloaded
			File[] cached = voiceDir().listFiles();
			// Emptying the cache makes each mode download its first voice on a thread.
			for (int i = 0; cached != null && i < cached.length; i++) {
				cached[i].delete();
			}
			tap(view(R.id.selfTaskList), 0);
			click(view(mode));
			// Waits until no activity looper thread is left, which shows the download thread has
			// quit.
			settleUntil(() -> looping() == 0);
			assertEquals(0, looping());
			int prepared = prepared();
			// the mode chooser has closed: back to the lessons, the same mode again
			clickHome();
			tap(view(R.id.selfTaskList), 0);
			click(view(mode));
			// Entering the mode again prepares exactly one more voice, so leaving while it played
			// does not block the next play.
			assertEquals(prepared + 1, prepared());
			clickHome();
		}
	}

	/** job 19: a download that failed can be started again on the same DownloadUtil */
	@Test
	public void failedDownloadCanBeStartedAgain() {
		// The file does not exist on the server, so every attempt fails. Each of the two rounds
		// must show a new dialog that then closes.
		DownloadUtil download = new DownloadUtil(login(), null, "none.wav");
		for (int i = 0; i < 2; i++) {
			Dialog before = ShadowDialog.getLatestDialog();
			download.doDownLoad(Urls.BASE_RESOURCE_URL + "1/none.wav");
			// before is taken again each round, so only a dialog created by this attempt ends the
			// wait.
			settleUntil(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
			assertNotSame(before, ShadowDialog.getLatestDialog());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
	}

	/** a lesson's voices and pictures missing on the server: default picture, no voice file kept */
	@Test
	public void missingVoiceLeavesNoFile() {
		// Prefixing every voice and picture name with x makes the server lack all of those files.
		for (SchoolServer.Word w : server.words) {
			w.voiceName = "x" + w.voiceName;
			w.picName = "x" + w.picName;
		}
		login();
		clickMenu(0);
		tap(view(R.id.selfTaskList), 0);
		click(view(R.id.iv_scan));
		View first = page(1);
		SchoolServer.Word w = word(first);
		settleUntil(() -> requests(w) > 0 && view(R.id.roundProgressBar).getVisibility() == View.GONE);
		host.settle();
		assertTrue(isDefaultImage((ImageView) first.findViewById(R.id.iv_scan)));
		assertEquals(1, requests(w));
		String[] files = voiceDir().list();
		// The cache directory may not exist at all, so null counts the same as empty.
		assertTrue(files == null || files.length == 0);
		assertEquals(View.GONE, view(R.id.roundProgressBar).getVisibility());
		assertEquals("[]", played());
	}
}

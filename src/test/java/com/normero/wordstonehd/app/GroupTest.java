/*
 * Checks the study-group screens: listing and quitting groups, searching teachers and applying,
 * the application record, refusals, and a lost session. Each test logs in, moves between screens
 * with clickMenu and clickHome, and compares row texts from shown with the SchoolServer's users,
 * teachers and applications. Some tests change that data first to force a refusal.
 */
package com.normero.wordstonehd.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.widget.SearchView;
import com.normero.wordstonehd.app.activity.ApplyRecordActivity;
import com.normero.wordstonehd.app.activity.GroupApplyActivity;
import com.normero.wordstonehd.app.activity.LoginActivity;
import com.normero.wordstonehd.app.activity.StudyGroupActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class GroupTest extends ScreenTest {

	/** job 15: my groups; delete mode quits a group only after the confirmation */
	@Test
	public void groupIsQuitAfterConfirmation() {
		login();
		assertEquals(StudyGroupActivity.class, clickMenu(1).getClass());
		AdapterView<?> grid = view(R.id.studyGroupList);
		assertEquals("王丽;张伟;", shown(grid, R.id.teacherName));
		assertEquals("三年级一班;三年级二班;", shown(grid, R.id.groupName));

		// Here clickMenu(0) puts the group list into delete mode, so each row shows its drop-out
		// button.
		clickMenu(0);
		View drop = row(grid, 0).findViewById(R.id.dropOutBtn);
		assertEquals(View.VISIBLE, drop.getVisibility());
		click(drop);
		// Declining must send no quit.do. Only the positive answer changes the user's groups,
		// leaving 12 alone.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(server.requests.contains("/eduapp-mobile/student/quit.do"));
		click(drop);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList(12L), server.users.get(0).groupIds);
		assertEquals("张伟;", shown(grid, R.id.teacherName));
		assertEquals("退组成功!", lastToast());
	}

	/** jobs 16, 17: teachers marked, search by Chinese, pinyin and initials, applying, the record */
	@Test
	public void applyingFromSearchShowsPendingAndInRecords() {
		login();
		clickMenu(1);
		assertEquals(GroupApplyActivity.class, clickMenu(2).getClass());
		AdapterView<?> grid = view(R.id.applyGroupList);
		assertEquals("王丽;张伟;李娜;陈静;", shown(grid, R.id.teacherName));
		assertEquals("已加入;已加入;;;", shown(grid, R.id.applyState));

		// The search view is the action view of menu item 0. setQuery with submit false filters as
		// typing does, and settle lets the filter run.
		SearchView search = (SearchView) menu(host.current()).findItem(0).getActionView();
		search.setQuery("张", false);
		host.settle();
		assertEquals("张伟;", shown(grid, R.id.teacherName));
		tap(grid, 0);
		assertEquals("已加入该组！", lastToast());
		// "wangli" and "cj" match 王丽 and 陈静, so the filter matches full pinyin and initials as
		// well as characters.
		search.setQuery("wangli", false);
		host.settle();
		assertEquals("王丽;", shown(grid, R.id.teacherName));
		search.setQuery("cj", false);
		host.settle();
		assertEquals("陈静;", shown(grid, R.id.teacherName));

		tap(grid, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.apply_reason)).setText("我想加入");
		click(dialog.findViewById(R.id.okBtn));
		assertFalse(dialog.isShowing());
		// The filtered row 陈静 is teacher 4 on the server, and the application keeps the typed
		// reason.
		assertEquals(4, server.applies.get(0).teacherId);
		assertEquals("我想加入", server.applies.get(0).applyReason);
		assertEquals("待审批;", shown(grid, R.id.applyState));

		clickHome();
		assertEquals(ApplyRecordActivity.class, clickMenu(1).getClass());
		AdapterView<?> records = view(R.id.applyRecordList);
		assertEquals("陈静;李娜;陈静;王丽;", shown(records, R.id.teacherName));
		assertTrue(shown(records, R.id.applyReason).startsWith("我想加入;"));
		assertEquals("待审批;待审批;拒绝;同意;", shown(records, R.id.handleState));
		// the row of the 同意 record, reused for a 待审批 one, shows it in the plain colour
		View approved = records.getAdapter().getView(3, null, records);
		TextView pending = records.getAdapter().getView(0, approved, records).findViewById(R.id.handleState);
		assertEquals(((TextView) row(records, 0).findViewById(R.id.handleState)).getCurrentTextColor(), pending.getCurrentTextColor());
	}

	/** jobs 15, 16: a quit or an application the server refuses changes nothing; cancel sends nothing */
	@Test
	public void refusedQuitAndApplyChangeNothing() {
		login();
		clickMenu(1);
		AdapterView<?> groups = view(R.id.studyGroupList);
		clickMenu(0);
		// Group 11 is removed only on the server, so the quit is refused there. The list keeps
		// both teachers and the server's message is toasted.
		server.users.get(0).groupIds.remove(11L);
		click(row(groups, 0).findViewById(R.id.dropOutBtn));
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("不在该学习组", lastToast());
		assertEquals("王丽;张伟;", shown(groups, R.id.teacherName));

		clickMenu(0);
		clickMenu(2);
		AdapterView<?> grid = view(R.id.applyGroupList);
		tap(grid, 3);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.cancel));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(server.requests.contains("/eduapp-mobile/student/apply.do"));
		// Removing the fourth teacher makes the application for row 3 fail, and the join states
		// stay as before.
		server.teachers.remove(3);
		tap(grid, 3);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.okBtn));
		assertEquals("申请发送失败!请重新发送！", lastToast());
		assertEquals("已加入;已加入;;;", shown(grid, R.id.applyState));
	}

	/** job 21: a lost session on a screen shows the message, opens login and closes every screen */
	@Test
	public void lostSessionReturnsToLogin() {
		login();
		clickMenu(1);
		// Removing the session valued "1" makes the next request, listTeacher.do, come back
		// refused.
		server.sessions.values().remove("1");
		Activity login = clickMenu(2);
		assertEquals("登录已失效，请重新登录", lastToast());
		assertEquals(LoginActivity.class, login.getClass());
		assertEquals(1, host.stack.size());
		assertTrue(server.requests.contains("/eduapp-mobile/student/listTeacher.do"));
	}
}

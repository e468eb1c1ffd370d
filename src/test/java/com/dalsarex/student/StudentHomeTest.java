package com.dalsarex.student;

import static com.dalsarex.AppHost.idleUntil;
import static com.dalsarex.AppHost.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsarex.AppHost;
import com.dalsarex.LoginActivity;
import com.dalsarex.R;
import com.dalsarex.exercise.wordsrepeat.WordsRepeatActivity;
import com.dalsarex.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5-7: the task center, the user center and the homework screen, after logging in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StudentHomeTest {
	private StubServer server;
	private Activity home;

	@Before
	public void setUp() throws Exception {
		server = AppHost.startServer();
		home = AppHost.loginAsStudent();
		idleUntil(() -> list(R.id.page_ready_listview).getAdapter().getCount() > 2);
	}

	@After
	public void tearDown() throws Exception {
		AppHost.finishAll();
	}

	private ListView list(int id) {
		return (ListView) home.findViewById(id);
	}

	private String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Rows shown in a list, without its header and footer. */
	private int rows(int id) {
		return list(id).getAdapter().getCount() - 2;
	}

	private Activity openHomework(int listId, int row) throws Exception {
		ListView list = list(listId);
		list.performItemClick(list, row + 1, row + 1);
		Activity homework = AppHost.follow(home);
		idleUntil(() -> ((ViewGroup) homework.findViewById(R.id.student_homework_exercise_list)).getChildCount() > 0);
		return homework;
	}

	@Test
	public void taskCenterListsPagesSwitchesAndRefreshes() throws Exception {
		idleUntil(() -> text(home, R.id.switch_done_btn).equals("2") && text(home, R.id.switch_end_btn).equals("1"));
		assertEquals("13", text(home, R.id.switch_ready_btn));
		assertEquals(10, rows(R.id.page_ready_listview));
		assertTrue(home.findViewById(R.id.switch_ready_btn).isSelected());
		View first = list(R.id.page_ready_listview).getChildAt(1);
		assertEquals("Unit 1 单词与课文", ((TextView) first.findViewById(R.id.list_ready_item_iv_hwtitle)).getText().toString());
		assertEquals(10, ((ViewGroup) first.findViewById(R.id.list_ready_item_cwtype_layer)).getChildCount() / 2);

		// Scrolled to the end, the list loads the next page and the header collapses.
		ListView ready = list(R.id.page_ready_listview);
		AppHost.drag(ready, 0, -3000);
		idleUntil(() -> rows(R.id.page_ready_listview) == 13);
		float collapsed = home.findViewById(R.id.student_taskcenter_rl_operation).getY();
		assertTrue(collapsed < -100);

		// The menu button brings the list back to the top.
		home.findViewById(R.id.student_menu_btn_taskcenter).performClick();
		idleUntil(() -> ready.getFirstVisiblePosition() == 0);

		// The switch buttons and a swipe change the page.
		home.findViewById(R.id.switch_done_btn).performClick();
		idleUntil(() -> rows(R.id.page_done_listview) == 2);
		assertTrue(home.findViewById(R.id.switch_done_text).isSelected());
		assertEquals("88", ((TextView) list(R.id.page_done_listview).getChildAt(1)
				.findViewById(R.id.list_done_item_score)).getText().toString());
		AppHost.drag(home.findViewById(R.id.student_taskcenter_fl_content), -900, 0);
		idleUntil(() -> home.findViewById(R.id.switch_ready_btn).isSelected());

		// Pulling the list down reloads all three lists; the ended list, now empty, shows its empty sign.
		server.homework(103).put("completeMark", 1);
		server.homework(116).put("completeMark", 0);
		AppHost.drag(list(R.id.page_ready_listview), 0, 400);
		idleUntil(() -> text(home, R.id.switch_done_btn).equals("3") && text(home, R.id.switch_ready_btn).equals("13"));
		ListView ended = list(R.id.page_end_listview);
		ViewGroup tail = (ViewGroup) ended.getAdapter().getView(ended.getAdapter().getCount() - 1, null, ended);
		assertEquals(0, rows(R.id.page_end_listview));
		assertEquals(View.VISIBLE, tail.getChildAt(1).getVisibility());
	}

	@Test
	public void recreatedHomeShowsOneTaskCenter() throws Exception {
		Activity again = AppHost.recreate(home);
		assertEquals(1, ((ViewGroup) again.findViewById(R.id.student_content)).getChildCount());
	}

	@Test
	public void userCenterShowsTheStudentAndLogsOut() throws Exception {
		home.findViewById(R.id.student_menu_btn_usercenter).performClick();
		idleUntil(() -> shown(home, R.id.user_name) && text(home, R.id.user_name).equals("李明"));
		assertEquals("student01", text(home, R.id.account_name));
		assertEquals("实验小学", text(home, R.id.school_name));
		assertEquals("三年级二班", text(home, R.id.class_name));
		assertEquals("12", text(home, R.id.badge_count));
		assertTrue(shown(home, R.id.gold_card_sign));
		assertFalse(shown(home, R.id.nor_card_sign));
		assertTrue(text(home, R.id.gold_card_left_days).matches("剩余\\d+天"));
		// The avatar from the server replaces the default one (grey).
		ImageView avatar = (ImageView) home.findViewById(R.id.user_image);
		idleUntil(() -> ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(60, 60) == 0xFFFF8A65);

		home.findViewById(R.id.btn_log_out).performClick();
		idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
		Activity login = AppHost.follow(home);
		assertTrue(login instanceof LoginActivity);
		idleUntil(() -> shown(login, R.id.login_login));
		assertEquals("student01", ((EditText) login.findViewById(R.id.login_username)).getText().toString());
		assertEquals("", ((EditText) login.findViewById(R.id.login_password)).getText().toString());
	}

	@Test
	public void homeworkScreenListsExercisesAndOpensSupportedOnes() throws Exception {
		Activity homework = openHomework(R.id.page_ready_listview, 0);
		assertEquals("Unit 1 单词与课文", text(homework, R.id.student_homework_title));
		ViewGroup exercises = (ViewGroup) homework.findViewById(R.id.student_homework_exercise_list);
		assertEquals(10, exercises.getChildCount());
		assertEquals("单词跟读", ((TextView) exercises.getChildAt(0).findViewById(R.id.student_homework_exercise_name)).getText().toString());
		assertTrue(shown(homework, R.id.state_do_homework));

		exercises.getChildAt(9).performClick();
		idleUntil(() -> "目前还不支持此题型，请使用网页版".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(homework).peekNextStartedActivity());
		exercises.getChildAt(0).performClick();
		assertEquals(WordsRepeatActivity.class.getName(),
				shadowOf(homework).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void homeworkWithEveryItemScoredIsSubmittedAndMovesToTheDoneList() throws Exception {
		AppHost.drag(list(R.id.page_ready_listview), 0, -3000);
		idleUntil(() -> rows(R.id.page_ready_listview) == 13);
		openHomework(R.id.page_ready_listview, 1);
		idleUntil(() -> server.homework(102).optInt("completeMark") == 1);
		assertEquals(70, server.homework(102).optInt("myscore"));
		idleUntil(() -> rows(R.id.page_done_listview) == 3 && text(home, R.id.switch_ready_btn).equals("12"));
		// Both loaded pages of the ready list are reloaded without the moved homework.
		idleUntil(() -> rows(R.id.page_ready_listview) == 12);
	}

	@Test
	public void longPressOnReturnResetsTheHomework() throws Exception {
		home.findViewById(R.id.switch_done_btn).performClick();
		idleUntil(() -> rows(R.id.page_done_listview) == 2);
		Activity homework = openHomework(R.id.page_done_listview, 0);
		assertTrue(shown(homework, R.id.info_progress_done));
		homework.findViewById(R.id.btn_student_homework_return).performLongClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idleUntil(() -> "重置作业状态成功".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(server.record(114, 1140));
		assertEquals(0, server.homework(114).optInt("completeMark"));
		idleUntil(() -> shown(homework, R.id.state_do_homework));
		assertFalse(shown(homework, R.id.info_progress_done));
	}
}

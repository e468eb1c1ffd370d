/*
 * Each test logs in, opens the first homework through AppHost and starts an exercise by its row
 * (rows 5 to 8). It then taps the part card open, answers by clicking option views found by id
 * across the whole window, and submits through a dialog activity started for a result. The outcome
 * is read from the record the stub server stores under 101 and the exercise id (1015 to 1018).
 * NATIVE graphics gives views real sizes and positions, which the drag in the sort test needs.
 */
package com.dalsarex.exercise;

import static com.dalsarex.AppHost.idleUntil;
import static com.dalsarex.AppHost.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalsarex.AppHost;
import com.dalsarex.R;
import com.dalsarex.exercise.listeningsort.ViewPagerEx;
import com.dalsarex.stubserver.StubServer;

import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Jobs 13-16: single choice, listening choice, listening answer and listening sort, from the
 * homework screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChoiceTest {
	/**
	 * The two buttons of the submit dialog: submit for a score, or save the answers and leave.
	 */
	private static final int SUBMIT = R.id.choice_submit_sub, SAVE_AND_QUIT = R.id.choice_submit_quit;
	private StubServer server;
	private Activity homework;

	@Before
	public void setUp() throws Exception {
		server = AppHost.startServer();
		// Every test starts on the homework screen after a fresh login.
		homework = AppHost.openFirstHomework();
	}

	@After
	public void tearDown() throws Exception {
		AppHost.finishAll();
	}

	/** Opens the exercise and taps its part card open. */
	private Activity open(int row) throws Exception {
		Activity choice = AppHost.openExercise(homework, row);
		// The bottom bar being shown means the exercise has loaded.
		idleUntil(() -> shown(choice, R.id.bottom_bar));
		((ViewGroup) choice.findViewById(R.id.cards_choice)).getChildAt(1).performClick();
		// Draws frames so the opened card lays out and its options get positions and become shown.
		AppHost.settle(choice.getWindow().getDecorView());
		return choice;
	}

	/**
	 * Layout order over the whole window, so indexes count across every question of the part.
	 */
	private static List<View> options(Activity choice, int buttonId) {
		return AppHost.all(choice.getWindow().getDecorView(), buttonId);
	}

	/** 交卷, then the given button of the submit dialog. */
	private static void submit(Activity choice, int button) throws Exception {
		// The stop button starts the submit dialog for a result. Here it is started by hand, a
		// button is tapped, and its result is handed back.
		choice.findViewById(R.id.btn_stop).performClick();
		Activity dialog = AppHost.startForResult(choice);
		dialog.findViewById(button).performClick();
		// The tapped button must set the result and finish before returnResult reads it.
		assertTrue(dialog.isFinishing());
		AppHost.returnResult(choice, dialog);
	}

	private int awaitScore(int cwmgrtid) throws Exception {
		// Polls until the record exists and has a score; records saved without submitting have
		// none.
		idleUntil(() -> server.record(101, cwmgrtid) != null && server.record(101, cwmgrtid).has("score"));
		return server.record(101, cwmgrtid).getInt("score");
	}

	private static int mark(Activity choice, int question) {
		// Takes the question's right or wrong sign and compares the drawable resource it was made
		// from.
		ImageView sign = (ImageView) AppHost.all(choice.getWindow().getDecorView(), R.id.choice_questiontitle_right).get(question);
		return shadowOf(sign.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void singleChoiceAsksBeforeSubmittingOpenQuestionsThenScoresAndMarksThem() throws Exception {
		Activity choice = open(5);
		options(choice, R.id.choice_option_item_nor).get(1).performClick();       // Q1: Blue, right
		options(choice, R.id.choice_option_multi_item_nor).get(3).performClick(); // Q2: cat
		options(choice, R.id.choice_option_multi_item_nor).get(5).performClick(); // Q2: dog, right
		// The third question is left open, which makes the app ask before submitting.
		submit(choice, SUBMIT);
		AlertDialog unfinished = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你还有未完成的任务, 确定要提交吗？", shadowOf(unfinished).getMessage().toString());
		unfinished.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// Two of three questions are right: 2/3 is about 66.7, and the server records 67.
		assertEquals(67, awaitScore(1015));
		idleUntil(() -> shown(choice, R.id.btn_return));
		assertEquals(R.drawable.sel_right_sign, mark(choice, 0));
		assertEquals(R.drawable.sel_right_sign, mark(choice, 1));
		assertEquals(R.drawable.sel_wrong_sign, mark(choice, 2));
	}

	@Test
	public void listeningChoicePlaysThePartAndSaveAndQuitKeepsTheAnswersWithoutAScore() throws Exception {
		Activity choice = open(6);
		choice.findViewById(R.id.btn_exercise_play).performClick();
		idleUntil(() -> shown(choice, R.id.btn_exercise_stop));
		// The stop button shows while the part plays, then play returns when playback completes.
		idleUntil(() -> shown(choice, R.id.btn_exercise_play));
		options(choice, R.id.choice_option_item_nor).get(0).performClick(); // Q1: Red
		submit(choice, SAVE_AND_QUIT);
		idleUntil(choice::isFinishing);
		JSONArray parts = server.record(101, 1016).getJSONObject("answer").getJSONArray("partList");
		assertEquals("1", parts.getJSONObject(0).getJSONArray("questionList").getJSONObject(0).getString("answer"));
		// Save and quit keeps the chosen option as answer "1" but stores no score.
		assertFalse(server.record(101, 1016).has("score"));

		// Reopened, the saved choice is selected again.
		Activity again = open(6);
		// On reopening, the selected state view of the first option is shown again and the second
		// is not.
		assertTrue(options(again, R.id.choice_option_item_dwn).get(0).isShown());
		assertFalse(options(again, R.id.choice_option_item_dwn).get(1).isShown());
	}

	@Test
	public void listeningAnswerScoresAllRightAnswers() throws Exception {
		Activity choice = open(7);
		choice.findViewById(R.id.btn_exercise_play).performClick();
		idleUntil(() -> shown(choice, R.id.btn_exercise_stop));
		options(choice, R.id.choice_option_item_nor).get(2).performClick();       // Q1: at seven
		options(choice, R.id.choice_option_multi_item_nor).get(3).performClick(); // Q2: milk
		options(choice, R.id.choice_option_multi_item_nor).get(4).performClick(); // Q2: bread
		submit(choice, SUBMIT);
		// Every question answered right scores 100.
		assertEquals(100, awaitScore(1017));
	}

	@Test
	public void listeningSortTakesTheDraggedOrderAndShowsOwnAndStandardAnswers() throws Exception {
		Activity choice = open(8);
		choice.findViewById(R.id.btn_exercise_play).performClick();
		List<View> handles = options(choice, R.id.nosubmit_can_move_sign);
		View wash = handles.get(2), put = handles.get(3);
		// The height of one row, taken from the handle's fourth ancestor, sets how far each drag
		// moves.
		int row = ((View) wash.getParent().getParent().getParent().getParent()).getHeight();
		// Take a plate, Eat the bread, Wash your hands, Put the bread: wash to the top, then put
		// above eat.
		AppHost.drag(wash, 0, -2 * row);
		// Wash up two rows gives Wash, Take, Eat, Put; Put up one row gives Wash, Take, Put, Eat,
		// which is 3,1,4,2 by first positions.
		AppHost.drag(put, 0, -row);
		submit(choice, SUBMIT);
		assertEquals(100, awaitScore(1018));
		JSONArray questions = server.record(101, 1018).getJSONObject("answer").getJSONArray("partList")
				.getJSONObject(0).getJSONArray("questionList");
		assertEquals("3,1,4,2", questions.getJSONObject(0).getString("answer"));

		idleUntil(() -> shown(choice, R.id.btn_exercise_sort_answer_stand));
		// The pager is found among views with no id, so this relies on the ViewPagerEx having
		// none.
		ViewPagerEx pager = (ViewPagerEx) AppHost.all(choice.getWindow().getDecorView(), View.NO_ID).stream()
				.filter(v -> v instanceof ViewPagerEx).findFirst().get();
		choice.findViewById(R.id.btn_exercise_sort_answer_stand).performClick();
		// The standard answer is shown on page 1; the own-answer button brings the pager back to
		// page 0.
		idleUntil(() -> pager.getCurrentItem() == 1 && shown(choice, R.id.btn_exercise_sort_answer_self));
		choice.findViewById(R.id.btn_exercise_sort_answer_self).performClick();
		idleUntil(() -> pager.getCurrentItem() == 0);
	}
}

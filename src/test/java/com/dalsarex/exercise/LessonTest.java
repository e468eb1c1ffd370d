/*
 * Drives the lesson exercises end to end through AppHost: each test gets a freshly reset stub
 * server, logs in and opens the first homework, then opens an exercise row, presses the main
 * button and feeds spoken clips to the microphone. The run helper waits until the screen offers
 * return and the stub server holds a scored record. The assertions then read that record's JSON
 * and the recordings stored beside it, and compare them with what the screen shows, including
 * after reopening the exercise.
 */
package com.dalsarex.exercise;

import static com.dalsarex.AppHost.idleUntil;
import static com.dalsarex.AppHost.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsarex.AppHost;
import com.dalsarex.R;
import com.dalsarex.stubserver.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Jobs 10-12: lesson sentence repeat, sentence reading and paragraph reading, from the homework
 * screen. The lesson has two phases of two sentences (ids 11, 12 and 21, 22).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LessonTest {
	/**
	 * Clip names said in order: each recording the app starts takes the next queued clip, and
	 * later recordings hear silence.
	 */
	private static final String[] SENTENCES = {"good_morning_tom", "how_are_you_today", "i_am_fine_thank_you", "let_us_go_to_school"};
	private StubServer server;
	private Activity homework;

	@Before
	public void setUp() throws Exception {
		// Resets the stub server to its seeded data, so each test starts from the same records.
		server = AppHost.startServer();
		// The row numbers used below index this homework screen's exercise list.
		homework = AppHost.openFirstHomework();
	}

	@After
	public void tearDown() throws Exception {
		// Finishes every activity started and idles the looper, so that cleanup runs before the
		// next test resets the server.
		AppHost.finishAll();
	}

	/**
	 * The cwmgrtid must be the key under which the stub server stores the record of the exercise
	 * in that row (row 2 pairs with 1012, 3 with 1013, 4 with 1014).
	 */
	private Activity run(int row, int cwmgrtid, String... spoken) throws Exception {
		Activity lesson = AppHost.openExercise(homework, row);
		idleUntil(() -> shown(lesson, R.id.bottom_bar));
		lesson.findViewById(R.id.btn_study_main).performClick();
		AppHost.answer(lesson, spoken);
		// The record is null until the app first saves it, so the null check must come before
		// has("score"); both the screen and the stored score are awaited.
		idleUntil(() -> shown(lesson, R.id.btn_return) && server.record(101, cwmgrtid) != null
				&& server.record(101, cwmgrtid).has("score"));
		return lesson;
	}

	/**
	 * Reads only the first phase entry of the stored answer; it throws if the record has no answer
	 * yet.
	 */
	private JSONArray storedSentences(int cwmgrtid) throws Exception {
		return server.record(101, cwmgrtid).getJSONObject("answer").getJSONArray("phaseList").getJSONObject(0)
				.getJSONArray("sentenceList");
	}

	@Test
	public void sentenceRepeatScoresAndUploadsEachSentenceThenShowsThemOnReopening() throws Exception {
		Activity lesson = run(2, 1012, SENTENCES);
		JSONArray sentences = storedSentences(1012);
		assertEquals(4, sentences.length());
		int sum = 0;
		for (int i = 0; i < 4; i++) {
			JSONObject s = sentences.getJSONObject(i);
			assertTrue(s.getInt("score") >= 60);
			assertNotNull(server.recording(s.getString("recordPath")));
			sum += s.getInt("score");
		}
		// The record score is the rounded mean of the sentence scores, e.g. 70, 75, 80 and 86 sum
		// to 311, and 311/4f = 77.75 rounds to 78.
		assertEquals(Math.round(sum / 4f), server.record(101, 1012).getInt("score"));
		assertEquals(String.valueOf(server.record(101, 1012).getInt("score")),
				((TextView) lesson.findViewById(R.id.title_done_score)).getText().toString());

		// Returning only after the upload indicator hides makes sure the recordings reached the
		// server before the exercise is reopened.
		idleUntil(() -> !lesson.findViewById(R.id.uploading).isShown());
		lesson.findViewById(R.id.btn_return).performClick();
		Activity again = AppHost.openExercise(homework, 2);
		idleUntil(() -> shown(again, R.id.bottom_bar));
		ViewGroup badges = (ViewGroup) again.findViewById(R.id.textcard_score_container);
		TextView first = (TextView) badges.getChildAt(0);
		assertEquals(sentences.getJSONObject(0).getString("score"), first.getText().toString());
		// The first line's badge stands above the score overlay and is still drawn (frame blue).
		assertTrue(first.getTop() < 0);
		int[] at = new int[2];
		first.getLocationInWindow(at);
		// Samples the pixel 2 px inside the badge's top-left corner in window coordinates; the
		// expected value is an opaque ARGB colour.
		assertEquals(0xFF1E88E5, AppHost.screen(again).getPixel(at[0] + 2, at[1] + 2));
		// The saved recording was fetched again, so it can be played.
		assertTrue(again.findViewById(R.id.btn_play_rec).isEnabled());
	}

	@Test
	public void stopBeforeTheSoundPlaysOrDuringTheScoreAnimationEndsTheRun() throws Exception {
		Activity lesson = AppHost.openExercise(homework, 2);
		idleUntil(() -> shown(lesson, R.id.bottom_bar));
		// Stopped while the sample sound is still being prepared: it neither plays nor records.
		lesson.findViewById(R.id.btn_study_main).performClick();
		lesson.findViewById(R.id.btn_stop).performClick();
		// Two seconds of frames give any start or animation still pending the time to show up
		// before the checks.
		AppHost.settle(lesson.getWindow().getDecorView());
		AppHost.settle(lesson.getWindow().getDecorView());
		assertTrue(shown(lesson, R.id.btn_return));
		assertNull(lesson.findViewById(R.id.study_main_sign).getAnimation());

		// Stopped during the first sentence's score animation: the second one does not start.
		lesson.findViewById(R.id.btn_study_main).performClick();
		// Only one clip is queued, so only the first sentence is heard.
		AppHost.answer(lesson, SENTENCES[0]);
		idleUntil(() -> shown(lesson, R.id.score_anim_layer));
		lesson.findViewById(R.id.btn_stop).performClick();
		idleUntil(() -> !shown(lesson, R.id.score_anim_layer));
		AppHost.settle(lesson.getWindow().getDecorView());
		assertTrue(shown(lesson, R.id.btn_return));
		assertNull(lesson.findViewById(R.id.study_main_sign).getAnimation());
	}

	@Test
	public void sentenceReadingRecordsWithoutTheSampleSound() throws Exception {
		Activity lesson = AppHost.openExercise(homework, 3);
		idleUntil(() -> shown(lesson, R.id.bottom_bar));
		assertFalse(shown(lesson, R.id.btn_play_org));
		lesson.findViewById(R.id.btn_study_main).performClick();
		AppHost.answer(lesson, SENTENCES);
		// The helper is not used here because the sample-sound button must be checked before the
		// run starts.
		idleUntil(() -> shown(lesson, R.id.btn_return) && server.record(101, 1013).has("score"));
		assertEquals(4, storedSentences(1013).length());
	}

	@Test
	public void paragraphReadingScoresEachParagraphWithItsSentences() throws Exception {
		// One clip for each paragraph, each covering two of the four sentences.
		run(4, 1014, "good_morning_tom_how_are_you_today", "i_am_fine_thank_you_let_us_go_to_school");
		JSONArray sentences = storedSentences(1014);
		assertEquals(4, sentences.length());
		for (int i = 0; i < 4; i++)
			assertTrue(sentences.getJSONObject(i).getInt("score") >= 0);
		// Each paragraph's recording is named after its phase and belongs to its sentences.
		assertTrue(sentences.getJSONObject(0).getString("recordPath").endsWith("/0001.mp3"));
		// The third and fourth sentences belong to the second paragraph, so they share its single
		// recording.
		assertEquals(sentences.getJSONObject(2).getString("recordPath"), sentences.getJSONObject(3).getString("recordPath"));
		assertTrue(sentences.getJSONObject(3).getString("recordPath").endsWith("/0002.mp3"));
		assertNotNull(server.recording(sentences.getJSONObject(3).getString("recordPath")));
	}
}

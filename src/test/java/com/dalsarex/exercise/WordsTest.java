/*
 * Drives the words-repeat and words-reading exercises end to end through AppHost, on a freshly
 * reset stub server after logging in and opening the first homework. Each test opens an exercise
 * row, starts it and feeds spoken clips to the microphone. It then waits until the screen offers
 * return and the stub server holds a scored record. The checks cover the stored word list and its
 * recordings, the score shown on the exercise and homework screens, the try-again sign after a
 * failed word, and stopping a run part way through.
 */
package com.dalsarex.exercise;

import static com.dalsarex.AppHost.idleUntil;
import static com.dalsarex.AppHost.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ImageView;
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
 * Jobs 8 and 9: words repeat and words reading, from the homework screen. The words are apple
 * (with an example sentence), book (with picture examples) and cat (with an example sentence).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WordsTest {
	/**
	 * Clips in recording order: apple and its example sentence, then book, which has no example
	 * sentence to say, then cat and its example sentence.
	 */
	private static final String[] SPOKEN = {"apple", "i_eat_an_apple_every_day", "book", "cat", "the_cat_is_sleeping"};
	private StubServer server;
	private Activity homework;

	@Before
	public void setUp() throws Exception {
		// Each test starts from the seeded data, so record 1010 has no word list until a word is
		// saved.
		server = AppHost.startServer();
		homework = AppHost.openFirstHomework();
	}

	@After
	public void tearDown() throws Exception {
		AppHost.finishAll();
	}

	/**
	 * Row 0 is words repeat (record 1010) and row 1 is words reading (record 1011).
	 */
	private Activity open(int row) throws Exception {
		Activity words = AppHost.openExercise(homework, row);
		idleUntil(() -> shown(words, R.id.bottom_bar));
		return words;
	}

	/** Waits until the run has ended on screen and its score is stored. */
	private JSONObject awaitScore(Activity words, int cwmgrtid) throws Exception {
		// The record is null until the app first saves it, so the null check has to come before
		// has("score").
		idleUntil(() -> shown(words, R.id.btn_return) && server.record(101, cwmgrtid) != null
				&& server.record(101, cwmgrtid).has("score"));
		return server.record(101, cwmgrtid);
	}

	/**
	 * Reads the score text that the homework screen shows in the given exercise row.
	 */
	private String rowScore(int row) {
		ViewGroup rows = (ViewGroup) homework.findViewById(R.id.student_homework_exercise_list);
		return ((TextView) rows.getChildAt(row).findViewById(R.id.student_homework_exercise_score)).getText().toString();
	}

	@Test
	public void wordsRepeatScoresEachWordUploadsItAndReopensInChallengeMode() throws Exception {
		Activity words = open(0);
		words.findViewById(R.id.btn_study_main).performClick();
		AppHost.answer(words, SPOKEN);

		JSONObject record = awaitScore(words, 1010);
		// Also waits until the homework entry on the stub server has percentage "1|10", so that
		// update has been stored before the checks.
		idleUntil(() -> "1|10".equals(server.homework(101).optString("percentage")));
		JSONArray stored = record.getJSONObject("answer").getJSONArray("wordList");
		assertEquals(3, stored.length());
		JSONObject apple = stored.getJSONObject(0);
		assertTrue(apple.getInt("score") >= 60);
		String example = apple.getJSONArray("wordExampleList").getJSONObject(0).getString("recordPath");
		byte[] mp3 = server.recording(example);
		assertNotNull(mp3);
		// An MP3 frame begins with eleven set bits, so a first byte of 0xff and a second byte with
		// its top three bits set show that the recording was stored as MP3 rather than raw PCM.
		assertTrue((mp3[0] & 0xff) == 0xff && (mp3[1] & 0xe0) == 0xe0);
		assertEquals(String.valueOf(record.getInt("score")), ((TextView) words.findViewById(R.id.title_done_score)).getText().toString());

		// Once all is uploaded the homework screen shows the score, and return leaves.
		idleUntil(() -> rowScore(0).equals(String.valueOf(record.optInt("score"))));
		words.findViewById(R.id.btn_return).performClick();
		assertTrue(words.isFinishing());

		// Reopened, the saved scores and recordings come back and the exercise is a challenge.
		Activity again = open(0);
		TextView appleScore = (TextView) again.findViewById(R.id.card_word_score);
		assertEquals(String.valueOf(apple.getInt("score")), appleScore.getText().toString());
		ImageView sign = (ImageView) again.findViewById(R.id.study_main_sign);
		// Reopening with saved scores switches the main sign to the challenge drawable.
		assertEquals(R.drawable.study_challenge_sign, shadowOf(sign.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void aFailedWordIsTriedAgainBeforeItIsSaved() throws Exception {
		Activity words = open(0);
		ImageView sign = (ImageView) words.findViewById(R.id.study_main_sign);
		// Stopped while the first word's sound is still being prepared: it does not play.
		words.findViewById(R.id.btn_study_main).performClick();
		words.findViewById(R.id.btn_stop).performClick();
		// Settling twice gives a sound that was still preparing two seconds in which it would have
		// started.
		AppHost.settle(words.getWindow().getDecorView());
		AppHost.settle(words.getWindow().getDecorView());
		assertNull(sign.getAnimation());

		words.findViewById(R.id.btn_study_main).performClick();
		// A clip that is not the word scores too low, so the try sign appears and nothing is saved
		// yet.
		AppHost.answer(words, "mumble");
		idleUntil(() -> sign.getDrawable() != null
				&& shadowOf(sign.getDrawable()).getCreatedFromResId() == R.drawable.study_try_sign);
		assertFalse(server.record(101, 1010).getJSONObject("answer").has("wordList"));

		words.findViewById(R.id.btn_study_main).performClick();
		AppHost.answer(words, "apple");
		// The student stops during the score animation: the next word does not start.
		TextView shownScore = (TextView) words.findViewById(R.id.tv_score_anim);
		// Waits until the animated score has counted up to at least 60 before stopping.
		idleUntil(() -> shown(words, R.id.score_anim_layer) && Integer.parseInt(shownScore.getText().toString()) >= 60);
		AppHost.settle(words.getWindow().getDecorView());
		words.findViewById(R.id.btn_stop).performClick();
		// Stopping during the animation still saves the word that was already scored.
		idleUntil(() -> server.record(101, 1010).optJSONObject("answer").has("wordList"));
		JSONObject apple = server.record(101, 1010).getJSONObject("answer").getJSONArray("wordList").getJSONObject(0);
		assertTrue(apple.getInt("score") >= 60);
		AppHost.settle(words.getWindow().getDecorView());
		AppHost.settle(words.getWindow().getDecorView());
		// No animation on the sign means the next word did not start.
		assertNull(sign.getAnimation());
	}

	@Test
	public void wordsReadingRecordsWithoutTheSampleSound() throws Exception {
		Activity words = open(1);
		// In reading mode the sample-sound button is not shown.
		assertFalse(shown(words, R.id.btn_play_org));
		words.findViewById(R.id.btn_study_main).performClick();
		AppHost.answer(words, SPOKEN);
		JSONObject record = awaitScore(words, 1011);
		assertTrue(record.getInt("score") >= 60);
		// All three words are stored, even though no sample sound was played.
		assertEquals(3, record.getJSONObject("answer").getJSONArray("wordList").length());
	}
}

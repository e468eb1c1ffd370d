/*
 * Runs courseware JSON through VMainJsonParser and answers through the app's builders and
 * AnswerJsonParser. Each answer is wrapped under studentAnswer, as the server returns it, before
 * it is read back. The three courseware samples share BASE, including the same cwType, and differ
 * only in the list they carry, yet each is cast to a different class. The lesson and answer
 * fixtures are reused to check per-sentence scoring and per-phase (paragraph) scoring.
 */
package com.dalsarex.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renvetix.vHw.api.answer.answer1.Answer1;
import com.renvetix.vHw.api.answer.answer1.Sentence;
import com.renvetix.vHw.api.answer.answer2.Answer2;
import com.renvetix.vHw.api.answer.answer2.Word;
import com.renvetix.vHw.api.answer.answer2.WordExampleF;
import com.renvetix.vHw.api.vmain.vmain1.VMain1;
import com.renvetix.vHw.api.vmain.vmain2.VMain2;
import com.renvetix.vHw.api.vmain.vmain3.VMain3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Courseware parsing, and answers built by the app read back as the server returns them. */
@RunWith(RobolectricTestRunner.class)
public class AnswerDataTest {

	/**
	 * Ends with a comma, so a list field can follow it directly inside the braces.
	 */
	private static final String BASE = "\"version\":\"1\",\"cwType\":1,\"cwSubType\":\"1\",\"cwPathUrl\":\"cw/1/\",";
	// Two phases: sentences 11 and 12, then 13.
	static final String LESSON = "{" + BASE + "\"phaseList\":["
			+ "{\"phaseId\":1,\"sentenceList\":[{\"id\":11,\"netFile\":\"11.net\",\"enText\":\"Good morning.\",\"roleId\":2},"
			+ "{\"id\":12,\"netFile\":\"12.net\",\"enText\":\"How are you?\"}]},"
			+ "{\"phaseId\":2,\"sentenceList\":[{\"id\":13,\"netFile\":\"13.net\",\"enText\":\"Fine.\"}]}]}";

	/**
	 * Wraps an answer under the key the parser reads, as a server reply does.
	 */
	private static String studentAnswer(String answer) {
		return "{\"studentAnswer\":" + answer + "}";
	}

	@Test
	public void coursewareParsersTakeEachShapeAndRejectAnEmptyList() {
		VMain1 lesson = (VMain1) VMainJsonParser.createVMainFromJsonString(LESSON);
		assertEquals(2, lesson.getPhaseList().size());
		// Index 1 of phase 0 is sentence 12.
		assertEquals("How are you?", lesson.getPhaseList().get(0).getSentenceList().get(1).getEnText());

		VMain2 words = (VMain2) VMainJsonParser.createVMainFromJsonString("{" + BASE + "\"wordList\":[{\"id\":1,"
				+ "\"soundFile\":\"apple.mp3\",\"netFile\":\"apple.net\",\"enText\":\"apple\",\"chText\":\"\u82f9\u679c\","
				+ "\"wordIpa\":\"268435457\",\"examplePNG\":0,\"wordExampleList\":[{\"id\":7,\"enText\":\"An apple.\"}]}]}");
		assertEquals("apple", words.getWordList().get(0).getEnText());
		// The example's JSON key is id, but it is read through getWordExampleId.
		assertEquals(7, (int) words.getWordList().get(0).getWordExampleList().get(0).getWordExampleId());

		VMain3 choice = (VMain3) VMainJsonParser.createVMainFromJsonString("{" + BASE + "\"partList\":[{\"partId\":1,"
				+ "\"questionList\":[{\"questionId\":3,\"questionType\":1,\"answer\":\"2\",\"questionCotent\":\"Which?\","
				+ "\"optionList\":[{\"optionId\":1,\"optionContent\":\"a\"},{\"optionId\":2,\"optionContent\":\"b\"}]}]}]}");
		assertEquals("2", choice.getPartList().get(0).getQuestionList().get(0).getAnswer());
		assertEquals(2, choice.getPartList().get(0).getQuestionList().get(0).getOptionList().size());

		// An empty partList yields null rather than an empty courseware.
		assertNull(VMainJsonParser.createVMainFromJsonString("{" + BASE + "\"partList\":[]}"));
	}

	@Test
	public void wordsAnswerReadsBackWithIdsScoresAndRecordPaths() throws Exception {
		WordExampleF example = new WordExampleF();
		example.setWordExampleId(7);
		example.setScore(70);
		example.setRecordPath("rec/0007.mp3");
		Word word = new Word();
		word.setWordId(1);
		word.setScore(80);
		word.setTotalscore(75);
		word.setRecordPath("rec/0001.mp3");
		word.setStatus(1);
		word.setWordExampleList(Collections.singletonList(example));
		Answer2 answer = new Answer2();
		answer.setWordList(new ArrayList<>(Collections.singletonList(word)));

		// The builder returns the bare answer, which is wrapped before it is parsed back.
		String json = Answer2JsonBuilder.createAnswer2JsonString(answer);
		Word back = ((Answer2) AnswerJsonParser.createAnswerFromJsonString(studentAnswer(json))).getWordList().get(0);
		assertEquals(1, (int) back.getWordId());
		assertEquals(80, (int) back.getScore());
		assertEquals(75, (int) back.getTotalscore());
		assertEquals("rec/0001.mp3", back.getRecordPath());
		assertEquals(70, (int) back.getWordExampleList().get(0).getScore());
		assertEquals("rec/0007.mp3", back.getWordExampleList().get(0).getRecordPath());
	}

	/**
	 * Only phase 0 has sentences, so sentence 13 of phase 2 has no entry.
	 */
	private static Answer1 lessonAnswer() throws Exception {
		// As stored: sentence 11 scored 80 with a recording, 12 scored 61, 13 not yet done.
		return (Answer1) AnswerJsonParser.createAnswerFromJsonString(studentAnswer("{\"phaseList\":[{\"sentenceList\":["
				+ "{\"sentenceId\":11,\"score\":80,\"recordPath\":\"rec/0011.mp3\",\"roleId\":2},"
				+ "{\"sentenceId\":12,\"score\":61,\"recordPath\":\"\",\"roleId\":-1}]}]}"));
	}

	@Test
	public void lessonAnswerGivesSentenceScoresAveragesAndRecordFiles() throws Exception {
		VMain1Ex vmain = new VMain1Ex((VMain1) VMainJsonParser.createVMainFromJsonString(LESSON));
		Answer1Ex sentences = new Answer1Ex(lessonAnswer(), vmain, false);
		// Sentence indexes run across phases: 0 is sentence 11 and 2 is sentence 13, whose missing
		// score reads as -1.
		assertEquals(80, sentences.getSentenceScoreByIndex(0));
		assertEquals(-1, sentences.getSentenceScoreByIndex(2));
		// (80 + 61) / 2 = 70.5 is expected as 71, so the average rounds up and sentence 13, not
		// yet done, is left out.
		assertEquals(71, sentences.calcAverageScore(false));
		assertEquals("rec/0011.mp3", sentences.recordFileInfos[0].url);
		// An empty recordPath gives a null url, not an empty one.
		assertNull(sentences.recordFileInfos[1].url);

		// Index 2 is sentence 13, and the JSON built for it holds only that sentence, so it reads
		// back as the first sentence of the first phase.
		sentences.updateSentenceScore(2, 90);
		Answer1 back = (Answer1) AnswerJsonParser.createAnswerFromJsonString(
				studentAnswer(sentences.createSentenceAnswerJsonString(2)));
		Sentence s = back.getPhaseList().get(0).getSentenceList().get(0);
		assertEquals(13, (int) s.getSentenceId());
		assertEquals(90, (int) s.getScore());

		Answer1 empty = new Answer1();
		empty.setPhaseList(new ArrayList<>());
		// With no phases there is nothing to average, and the result is negative.
		assertTrue(new Answer1Ex(empty, vmain, false).calcAverageScore(false) < 0);
	}

	@Test
	public void paragraphModeScoresWholePhasesAndKeepsSentenceScores() throws Exception {
		VMain1Ex vmain = new VMain1Ex((VMain1) VMainJsonParser.createVMainFromJsonString(LESSON));
		Answer1Ex phases = new Answer1Ex(lessonAnswer(), vmain, true);
		// Paragraph mode keeps one record entry per phase; phase 0 takes sentence 11's recording.
		assertEquals(2, phases.recordFileInfos.length);
		assertEquals("rec/0011.mp3", phases.recordFileInfos[0].url);
		// Phase 0 scores 71 from its sentences (80 and 61); phase 1 has none and gives -1.
		assertEquals(71, phases.getPhaseScoreByIndex(0));
		assertEquals(-1, phases.getPhaseScoreByIndex(1));

		phases.updatePhaseScore(1, 91, new int[] {91});
		// Phase scores 71 and 91 average to 81.
		assertEquals(81, phases.calcAverageScore(true));
		// The array holds the scores of the phase's sentences in order; the built JSON carries
		// them per sentence and keeps sentence 11's earlier recording.
		phases.updatePhaseScore(0, 50, new int[] {40, 60});
		List<Sentence> back = ((Answer1) AnswerJsonParser.createAnswerFromJsonString(
				studentAnswer(phases.createPhaseAnswerJsonString(0)))).getPhaseList().get(0).getSentenceList();
		assertEquals(2, back.size());
		assertEquals(40, (int) back.get(0).getScore());
		assertEquals(60, (int) back.get(1).getScore());
		assertEquals("rec/0011.mp3", back.get(0).getRecordPath());
	}
}

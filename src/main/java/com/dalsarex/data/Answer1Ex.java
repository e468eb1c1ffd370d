/*
 * Lays an Answer1 over VMain1Ex's flat sentence order, matching sentences by id, and turns the
 * resulting scores back into answer JSON. The constructor fills sentence scores and record paths,
 * then derives phase scores from them, then builds the record file list. The update methods later
 * change the same arrays that calcAverageScore and the JSON builders read. A phase's sentences
 * occupy a contiguous range whose start is the sum of the earlier phases' sentence counts.
 */
package com.dalsarex.data;

import com.renvetix.vHw.api.answer.answer1.Answer1;
import com.renvetix.vHw.api.answer.answer1.Phase;
import com.renvetix.vHw.api.answer.answer1.Sentence;
import com.dalsarex.exercise.ResFileInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The answer counterpart of VMain1Ex: scores and record paths laid out by the flattened sentence
 * index and by phase index. -1 marks an unscored sentence or phase. Record files are kept by phase
 * in phase mode, else by sentence.
 */
public class Answer1Ex {

    protected static final String TAG = Answer1Ex.class.getSimpleName();

    public final Answer1 answer1;
    public final VMain1Ex vmain1ex;
    public final ResFileInfo[] recordFileInfos;
    public final int[] sentenceScores;
    public final int[] phaseScores;
    /**
     * Indexed like sentenceScores; entries stay null for sentences the stored answer lacks, and no
     * method changes them after construction.
     */
    private final String[] recordPaths;

    public Answer1Ex(Answer1 _answer1, VMain1Ex _vmain1ex, boolean phaseMode) {
        answer1 = _answer1;
        vmain1ex = _vmain1ex;
        sentenceScores = new int[vmain1ex.numSentences];
        phaseScores = new int[vmain1ex.numPhases];
        recordPaths = new String[vmain1ex.numSentences];
        java.util.Arrays.fill(sentenceScores, -1);
        java.util.Arrays.fill(phaseScores, -1);

        for (Phase phase : answer1.getPhaseList()) {
            for (Sentence sentence : phase.getSentenceList()) {
                // Placement follows the courseware's sentence id, not the answer's order; an id
                // that maps to a negative index is skipped.
                int sindex = vmain1ex.getSentenceIndexById(sentence.getSentenceId());
                if (sindex >= 0) {
                    // A null score is kept as -1, so the sentence counts as unscored.
                    sentenceScores[sindex] = sentence.getScore() != null ? sentence.getScore() : -1;
                    recordPaths[sindex] = sentence.getRecordPath();
                }
            }
        }

        for (int p = 0; p < vmain1ex.numPhases; p++) {
            int first = firstSentenceIndex(p);
            // Every sentence must be scored for the phase to be: 80, 90 and one unset give -1,
            // while 80 and 91 give 171/2+0.5, truncated to 86.
            phaseScores[p] = average(first, first + vmain1ex.getSentenceCountByPhaseIndex(p), true);
        }

        recordFileInfos = new ResFileInfo[phaseMode ? vmain1ex.numPhases : vmain1ex.numSentences];
        for (int i = 0; i < recordFileInfos.length; i++) {
            // In phase mode each phase's recording comes from its first sentence's path.
            String url = recordPaths[phaseMode ? firstSentenceIndex(i) : i];
            // Missing and empty paths are both passed on as null.
            recordFileInfos[i] = new ResFileInfo(url != null && url.length() > 0 ? url : null);
        }
    }

    /**
     * Rounded mean of the scores in [from, to). With all set, -1 unless every score is set;
     * otherwise the unset ones are skipped, and -1 when none is set.
     */
    private int average(int from, int to, boolean all) {
        int sum = 0, n = 0;
        for (int i = from; i < to; i++) {
            if (sentenceScores[i] >= 0) {
                sum += sentenceScores[i];
                n++;
            } else if (all) {
                return -1;
            }
        }
        // Adding 0.5 before truncating rounds half up: sum 250 over 3 is 83.33, giving 83.
        return n > 0 ? (int) ((float) sum / n + 0.5f) : -1;
    }

    /**
     * Mean over the scored phases or sentences; negative when none is scored.
     */
    public int calcAverageScore(boolean phaseMode) {
        if (!phaseMode)
            return average(0, sentenceScores.length, false);
        // Phase mode averages the phase scores and skips the -1 ones, so a phase with any unscored
        // sentence is left out whole.
        int sum = 0, n = 0;
        for (int score : phaseScores) {
            if (score >= 0) {
                sum += score;
                n++;
            }
        }
        return n > 0 ? (int) ((float) sum / n + 0.5f) : -1;
    }

    public int getSentenceScoreByIndex(int sindex) {
        return sentenceScores[sindex];
    }

    public int getPhaseScoreByIndex(int pindex) {
        return phaseScores[pindex];
    }

    /**
     * Only this slot changes; the phase score is not recomputed.
     */
    public void updateSentenceScore(int sindex, int score) {
        sentenceScores[sindex] = score;
    }

    /**
     * The phase keeps the paragraph score; its sentences take the per-sentence scores, if given.
     */
    public void updatePhaseScore(int pindex, int score, int[] phaseSentenceScores) {
        phaseScores[pindex] = score;
        int first = firstSentenceIndex(pindex);
        int count = vmain1ex.getSentenceCountByPhaseIndex(pindex);
        // Without phaseSentenceScores, or past its end, a sentence takes the phase score: score 70
        // with {60} on three sentences gives 60, 70, 70.
        for (int i = 0; i < count; i++) {
            sentenceScores[first + i] = phaseSentenceScores != null && i < phaseSentenceScores.length
                    ? phaseSentenceScores[i] : score;
        }
    }

    public boolean isRecordPlayable(int index) {
        return recordFileInfos[index].file != null && recordFileInfos[index].file.exists();
    }

    /**
     * Sums the earlier phases' sentence counts: with counts 3, 2 and 4, phase 2 starts at index 5.
     * It runs on each call, so the cost grows with pindex.
     */
    private int firstSentenceIndex(int pindex) {
        int first = 0;
        for (int p = 0; p < pindex; p++)
            first += vmain1ex.getSentenceCountByPhaseIndex(p);
        return first;
    }

    private JSONObject createSentenceJsonObject(int sindex) throws JSONException {
        JSONObject jo = new JSONObject();
        jo.put("sentenceId", vmain1ex.getSentenceIdByIndex(sindex));
        jo.put("score", sentenceScores[sindex]);
        // Missing paths become an empty string and a missing roleId becomes -1, so every key is
        // present in each sentence object.
        jo.put("recordPath", recordPaths[sindex] != null ? recordPaths[sindex] : "");
        Integer roleId = vmain1ex.sentences[sindex].getRoleId();
        jo.put("roleId", roleId != null ? roleId : -1);
        return jo;
    }

    /**
     * {"phaseList":[{"sentenceList":[...]}]} with the sentences [from, from+count).
     */
    private String createJsonString(int from, int count) {
        try {
            JSONArray sentenceList = new JSONArray();
            for (int i = from; i < from + count; i++)
                sentenceList.put(createSentenceJsonObject(i));
            JSONObject phase = new JSONObject();
            phase.put("sentenceList", sentenceList);
            JSONObject jo = new JSONObject();
            jo.put("phaseList", new JSONArray().put(phase));
            return jo.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // The public builders pass this null straight through to their callers.
            return null;
        }
    }

    public String createSentenceAnswerJsonString(int sindex) {
        return createJsonString(sindex, 1);
    }

    public String createPhaseAnswerJsonString(int pindex) {
        return createJsonString(firstSentenceIndex(pindex), vmain1ex.getSentenceCountByPhaseIndex(pindex));
    }

    /**
     * The sentences that the uploaded recording belongs to.
     */
    public String createSentenceUploadRecordJsonString(int sindex) {
        return createSentenceAnswerJsonString(sindex);
    }

    public String createPhaseUploadRecordJsonString(int pindex) {
        return createPhaseAnswerJsonString(pindex);
    }
}

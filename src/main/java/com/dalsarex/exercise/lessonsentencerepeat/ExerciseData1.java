/*
 * Holds the per-exercise state of a sentence or phase repeat exercise: the wrapped courseware
 * (vmain1ex), the student's answer (answer1ex), and two mode flags fixed at construction.
 * phaseMode decides, in most accessors, whether scores, counts and JSON come from the phase view
 * or the sentence view. setVMain1 must run before setAnswer1, because the answer wrapper is built
 * against vmain1ex; DownloadProcess calls them in that order. The class also adds exercise time to
 * ci and to the homework totals, and deletes downloaded files on cleanup.
 */
package com.dalsarex.exercise.lessonsentencerepeat;

import android.util.Log;

import com.renvetix.vHw.api.answer.answer1.Answer1;
import com.renvetix.vHw.api.vmain.vmain1.VMain1;
import com.dalsarex.data.Answer1Ex;
import com.dalsarex.data.DataManager;
import com.dalsarex.data.StudentHomeworkDataInfo;
import com.dalsarex.data.VMain1Ex;
import com.dalsarex.exercise.ExerciseData;
import com.dalsarex.exercise.ResFileInfo;

import java.io.File;
import java.util.ArrayList;

public class ExerciseData1 extends ExerciseData {
    protected static final String TAG = ExerciseData1.class.getSimpleName();

    public VMain1Ex vmain1ex;
    public Answer1Ex answer1ex;
    public final boolean canPlayOriginalSound;
    public final boolean phaseMode;

    /**
     * The value is only stored and returned here; nothing else in this class reads it.
     */
    private boolean uploading;

    public ExerciseData1(boolean _canPlayOriginalSound, boolean _phaseMode) {
        canPlayOriginalSound = _canPlayOriginalSound;
        phaseMode = _phaseMode;
    }

    public boolean setVMain1(VMain1 vmain1) {
        vmain1ex = new VMain1Ex(vmain1);
        return true;
    }

    /**
     * answer1如果为null，则自动构造一个空对象，phaseList为[]
     */
    public boolean setAnswer1(Answer1 answer1) {
        // 下载获得的answer1可能为null，此时需要自动创建一个
        if (answer1 == null) {
            answer1 = new Answer1();
            answer1.setPhaseList(new ArrayList<>());
        }

        // A null vmain1ex at this point would be passed straight into the wrapper, so setVMain1
        // must have run first.
        answer1ex = new Answer1Ex(answer1, vmain1ex, phaseMode);
        return true;
    }

    public String[][] extractTextCardContent() {
        return vmain1ex.extractTextCardContent(phaseMode);
    }

    public void onExerciseEnd(long exerciseTime) {
        // In retry mode the stored score is left as it was. A negative average is also not
        // written, so ci keeps its previous score.
        if (!isRetryMode()) {
            // 计算分数
            int avgScore = answer1ex.calcAverageScore(phaseMode);
            if (avgScore >= 0)
                ci.setCwScore(avgScore);
        }
        updateAnswerState();
    }

    public void addTime(long exerciseTime) {
        // 练习时间至少按1秒计算
        if (exerciseTime <= 0) {
            Log.e(TAG, "addTime "+exerciseTime);
            exerciseTime = 1000;
        } else if (exerciseTime < 1000) {
            exerciseTime = 1000;
        }

        // 增加练习时间
        int time = ci.getCwSecond();
        // A negative stored value counts as no time yet, so adding 5 seconds to -1 gives 5.
        if (time < 0)
            time = 0;
        int dt = (int)(exerciseTime/1000);
        time += dt;
        ci.setCwSecond(time);

        // 累加作业练习时间
        StudentHomeworkDataInfo homeworkInfo = DataManager.getInstance().getHomeworkInfo();
        // The same dt goes into the homework total, which keeps it in step with the courseware
        // seconds.
        homeworkInfo.setMyseconds(homeworkInfo.getMyseconds()+dt);
    }

    /**
     * The null checks let this run after a partial download in which either wrapper was never
     * built.
     */
    public void cleanup() {
        if (vmain1ex != null) {
            deleteResFileInfoFiles(vmain1ex.soundFileInfos);
            deleteResFileInfoFiles(vmain1ex.netFileInfos);
        }
        if (answer1ex != null) {
            deleteResFileInfoFiles(answer1ex.recordFileInfos);
        }
    }

    private void deleteResFileInfoFiles(ResFileInfo[] fileInfos) {
        if (fileInfos == null)
            return;
        // Null entries and entries without a file are skipped, and the result of delete is
        // ignored.
        for (ResFileInfo r : fileInfos) {
            if (r != null && r.file != null)
                r.file.delete();
        }
    }

    /**
     * Returns the first index with a score of zero or below, so scores [80, 0, 50] give 1; if
     * every score is positive, it falls back to 0.
     */
    public int getFirstIndex() {
        final int[] scores = getScores();
        for (int i=0; i<scores.length; i++) {
            if (scores[i] <= 0)
                return i;
        }
        return 0;
    }

    public boolean isLastIndex(int index) {
        // The count comes from vmain1ex for the current mode, not from the length of the score
        // array.
        final int count = phaseMode ? vmain1ex.numPhases : vmain1ex.numSentences;
        return index == count-1;
    }

    public int[] getScores() {
        return phaseMode ? answer1ex.phaseScores : answer1ex.sentenceScores;
    }

    public int getScore(int index) {
        return phaseMode ? answer1ex.getPhaseScoreByIndex(index) : answer1ex.getSentenceScoreByIndex(index);
    }

    /**
     * phaseSentenceScores is used only in phase mode; sentence mode ignores it.
     */
    public void updateScore(int index, int score, int[] phaseSentenceScores) {
        if (phaseMode)
            answer1ex.updatePhaseScore(index, score, phaseSentenceScores);
        else
            answer1ex.updateSentenceScore(index, score);
    }

    public File getSoundFile(int index) {
        // There is no bounds check, so index must be a valid position in soundFileInfos.
        return vmain1ex.soundFileInfos[index].file;
    }

    public File getRecordFile(int index) {
        return answer1ex.recordFileInfos[index].file;
    }

    public boolean isRecordPlayable(int index) {
        return answer1ex.isRecordPlayable(index);
    }

    public String createAnswerJsonString(int index) {
        // A negative index yields a skeleton with no entries: an empty phase list in phase mode,
        // or one phase with an empty sentence list in sentence mode.
        if (index < 0) {
            return phaseMode ? "{\"phaseList\":[]}" : "{\"phaseList\":[{\"sentenceList\":[]}]}";
        } else {
            return phaseMode ? answer1ex.createPhaseAnswerJsonString(index) : answer1ex.createSentenceAnswerJsonString(index);
        }
    }

    public String createRecordJsonString(int index) {
        return phaseMode ? answer1ex.createPhaseUploadRecordJsonString(index) : answer1ex.createSentenceUploadRecordJsonString(index);
    }

    public void setUploading(boolean uploading) {
        this.uploading = uploading;
    }
    public boolean isUploading() {
        return uploading;
    }
}

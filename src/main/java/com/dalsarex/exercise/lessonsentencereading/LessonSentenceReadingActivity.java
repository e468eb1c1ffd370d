/*
 * Configures the inherited repeat exercise to run sentence by sentence, with playback of the
 * original sound turned off.
 */
package com.dalsarex.exercise.lessonsentencereading;

import com.dalsarex.R;
import com.dalsarex.exercise.lessonsentencerepeat.LessonSentenceRepeatActivity;

public class LessonSentenceReadingActivity extends LessonSentenceRepeatActivity {
    @Override
    protected Config getConfig() {
        Config config = new Config();
        config.canPlayOriginalSound = false;
        // Sentence mode makes ExerciseData1 index scores, counts and answer JSON by sentence
        // rather than by phase.
        config.phaseMode = false;
        config.studyStepInfoDrawableId = R.drawable.study_step_info_scd;
        return config;
    }
}

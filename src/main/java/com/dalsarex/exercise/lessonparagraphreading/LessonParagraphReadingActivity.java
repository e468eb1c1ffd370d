/*
 * Configures the inherited repeat exercise to run phase by phase, with playback of the original
 * sound turned off.
 */
package com.dalsarex.exercise.lessonparagraphreading;

import com.dalsarex.R;
import com.dalsarex.exercise.lessonsentencerepeat.LessonSentenceRepeatActivity;

public class LessonParagraphReadingActivity extends LessonSentenceRepeatActivity {
    @Override
    protected Config getConfig() {
        Config config = new Config();
        // Without original sound, DownloadProcess skips its sound-file stage.
        config.canPlayOriginalSound = false;
        config.phaseMode = true;
        config.studyStepInfoDrawableId = R.drawable.study_step_info_scd;
        return config;
    }
}

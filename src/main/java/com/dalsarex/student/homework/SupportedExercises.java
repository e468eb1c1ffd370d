/*
 * Maps an exercise's subtype id to the activity class that runs it, using two arrays paired by
 * position, and returns null for subtypes that have no class.
 */
package com.dalsarex.student.homework;

import android.util.Log;

import com.dalsarex.data.CourseItemVo;
import com.dalsarex.exercise.lessonparagraphreading.LessonParagraphReadingActivity;
import com.dalsarex.exercise.lessonsentencereading.LessonSentenceReadingActivity;
import com.dalsarex.exercise.lessonsentencerepeat.LessonSentenceRepeatActivity;
import com.dalsarex.exercise.listeninganswer.ListeningAnswerActivity;
import com.dalsarex.exercise.listeningchoice.ListeningChoiceActivity;
import com.dalsarex.exercise.listeningsort.ListeningSortActivity;
import com.dalsarex.exercise.singlechoice.SingleChoiceActivity;
import com.dalsarex.exercise.wordsreading.WordsReadingActivity;
import com.dalsarex.exercise.wordsrepeat.WordsRepeatActivity;

public class SupportedExercises {
    /**
     * Entry i pairs with entry i of exerciseActivityClasses, so both arrays must keep the same
     * length and order; the ids are not sorted, for example 6 comes before 4.
     */
    private static final int[] exerciseSubTypeIds = {
        1,
        2,
        3,
        6,
        4,
        5,
        12,
        20,
        22,
    };

    private static final Class<?>[] exerciseActivityClasses = {
        LessonSentenceRepeatActivity.class,
        LessonSentenceReadingActivity.class,
        LessonParagraphReadingActivity.class,
        ListeningAnswerActivity.class,
        WordsRepeatActivity.class,
        WordsReadingActivity.class,
        SingleChoiceActivity.class,
        ListeningChoiceActivity.class,
        ListeningSortActivity.class,
    };

    /**
     * Linear scan where the first match wins; for example subtype 6 sits at position 3 and yields
     * ListeningAnswerActivity, and subtype 7 matches nothing and yields null.
     */
    public static Class<?> getActivityClass(CourseItemVo ci) {
      int type = ci.getCwsubTypeid();
      Log.e("SupportedExercise", "type = " + type);
      for (int i = 0; i < exerciseSubTypeIds.length; i++) {
          if (type == exerciseSubTypeIds[i]) {
              return exerciseActivityClasses[i];
          }
      }
      
      return null;
    }  
}

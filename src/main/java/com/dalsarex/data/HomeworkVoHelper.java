/*
 * Counts a homework's exercise items, both in total and those already scored.
 */
package com.dalsarex.data;

import java.util.List;

public abstract class HomeworkVoHelper {
	public static int getExerciseCount(HomeworkVo hw) {
		return hw.getCwItems().size();
	}
	
	public static int getCompletedExerciseCount(HomeworkVo hw) {
		int cc = 0;
		List<CourseItemVo> list = hw.getCwItems();
		for (CourseItemVo ci : list) {
			// The parser stores -1 when cwScore is absent, so a score of zero still counts as
			// done.
			if (ci.getCwScore() >= 0) {
				++ cc;
			}
		}
		
		return cc;
	}
}

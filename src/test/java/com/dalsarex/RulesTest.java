/*
 * Checks the version comparison, the rounding of days left and the homework states that the login
 * and homework screens use. It runs under Robolectric because VersionParser is built from the
 * application context. Every time is made relative to the current clock, so results do not depend
 * on the day the tests run.
 */
package com.dalsarex;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import com.dalsarex.data.DataManager;
import com.dalsarex.data.StudentHomeworkDataInfo;
import com.dalsarex.update.VersionParser;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the login and homework jobs rest on. The app's versionName is 1.0.0. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	/**
	 * Builds the smallest update XML the parser accepts; the result comes from comparing latest
	 * with the app's versionName.
	 */
	private static int updateType(String latest) {
		VersionParser parser = new VersionParser(RuntimeEnvironment.getApplication());
		parser.parse(("<update><platform>android</platform><version>" + latest
				+ "</version><filePath>x.apk</filePath><description>a|b</description></update>").getBytes());
		return parser.getUpdateType();
	}

	@Test
	public void versionCheckTellsSameOptionalAndForcedUpdates() {
		assertEquals(VersionParser.NO_UPDATE, updateType("1.0.0"));
		assertEquals(VersionParser.NO_UPDATE, updateType("0.9.9"));
		assertEquals(VersionParser.OPTIONAL_UPDATE, updateType("1.0.1"));
		assertEquals(VersionParser.FORCE_UPDATE, updateType("1.1.0"));
		assertEquals(VersionParser.FORCE_UPDATE, updateType("2.0.0"));
		// A version that cannot be parsed gives no update instead of an error.
		assertEquals(VersionParser.NO_UPDATE, updateType("1.x"));
	}

	/**
	 * Formatted in local time with no zone, in the pattern calcExpirationDays parses; the cast
	 * drops fractions of a millisecond.
	 */
	private static String inHours(double hours) {
		long t = System.currentTimeMillis() + (long) (hours * 3600000);
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(t));
	}

	@Test
	public void expirationDaysCountPartDaysUpAndOverdueDaysDown() {
		// 1 hour left counts as 1 day and 25 hours as 2, so part days round up. 1 hour overdue is
		// 0 and 25 hours overdue is -1, so overdue days round down. Text that cannot be parsed
		// gives 0.
		assertEquals(1, DataManager.calcExpirationDays(inHours(1)));
		assertEquals(2, DataManager.calcExpirationDays(inHours(25)));
		assertEquals(0, DataManager.calcExpirationDays(inHours(-1)));
		assertEquals(-1, DataManager.calcExpirationDays(inHours(-25)));
		assertEquals(0, DataManager.calcExpirationDays("tomorrow"));
	}

	/**
	 * Writes into the DataManager singleton, so each call replaces the homework info set by the
	 * one before.
	 */
	private static int state(int statusMark, int completeMark, int score, double hoursLeft) {
		StudentHomeworkDataInfo info = new StudentHomeworkDataInfo();
		info.setStatusMark(statusMark);
		info.setCompleteMark(completeMark);
		info.setMyscore(score);
		info.setEndTime(inHours(hoursLeft));
		DataManager.getInstance().setHomeworkInfo(info);
		return DataManager.getInstance().getHomeworkState();
	}

	@Test
	public void homeworkStateFollowsEndCompletionScoreAndDaysLeft() {
		// statusMark 0 means ended: complete gives END and incomplete LATE. Complete with 60 is
		// GOOD and 59 is BAD, so 60 is the threshold. Incomplete with 5 hours left is EMERGENCY,
		// while 48 hours is READY.
		assertEquals(DataManager.HOMEWORK_STATE_END, state(0, 1, 80, -48));
		assertEquals(DataManager.HOMEWORK_STATE_LATE, state(0, 0, 0, -48));
		assertEquals(DataManager.HOMEWORK_STATE_GOOD, state(1, 1, 60, 48));
		assertEquals(DataManager.HOMEWORK_STATE_BAD, state(1, 1, 59, 48));
		assertEquals(DataManager.HOMEWORK_STATE_EMERGENCY, state(1, 0, 0, 5));
		assertEquals(DataManager.HOMEWORK_STATE_READY, state(1, 0, 0, 48));
	}
}

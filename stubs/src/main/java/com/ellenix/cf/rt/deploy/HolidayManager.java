/* Stand-in for the missing class com.ellenix.cf.rt.deploy.HolidayManager: the holidays (table HOLIDAY) on which no batch deploy runs. */
package com.ellenix.cf.rt.deploy;

import java.util.Map;

import com.ellenix.cf.rt.common.RepoDB;

public class HolidayManager {

	/** True when HOLIDAY_DATE (yyyyMMdd) is a holiday (a REPEAT_YN Y holiday falls on its month and day every year). */
	public boolean isHoliday(Map inHash) throws Exception {
		String day = RepoDB.str(inHash.get("HOLIDAY_DATE"));
		if (day == null) return false;
		day = day.replaceAll("[^0-9]", "");
		if (day.length() > 8) day = day.substring(0, 8);
		return RepoDB.toInt(RepoDB.value("SELECT COUNT(*) FROM HOLIDAY WHERE HOLIDAY_DATE = ? OR (REPEAT_YN = 'Y' AND SUBSTR(HOLIDAY_DATE, 5, 4) = SUBSTR(?, 5, 4))", RepoDB.p(day, day)), 0) > 0;
	}
}

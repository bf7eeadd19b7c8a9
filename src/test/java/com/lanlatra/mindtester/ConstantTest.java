/*
 * Checks Constant's date text conversions. Parsing and then formatting with dd-MMM-yyyy must give
 * the same instant and the same text whatever the default time zone is, and text that does not fit
 * the pattern yields the current time. The default zone is saved per test instance and restored
 * after each test.
 */
package com.lanlatra.mindtester;

import com.lanlatra.mindtester.common.Constant;

import org.junit.After;
import org.junit.Test;

import java.util.Date;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ConstantTest extends AppTestBase {
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void dateTextRoundTripsInAnyZoneAndBadTextGivesNow() {
        // The zones run from twelve hours behind UTC to fourteen ahead, so any use of the default
        // zone would shift the instant or the day.
        for (String id : new String[]{"UTC", "Etc/GMT+12", "Asia/Kolkata", "Pacific/Kiritimati"}) {
            TimeZone.setDefault(TimeZone.getTimeZone(id));
            Date date = Constant.convertStringToDate("29-Feb-2000", "dd-MMM-yyyy");
            assertEquals(951782400000L, date.getTime());
            assertEquals(id, "29-Feb-2000", Constant.convertDateToString(date, "dd-MMM-yyyy"));
        }
        long before = System.currentTimeMillis();
        // "02" does not fit the MMM month field. The result must fall between the clock readings
        // taken before and after the call.
        Date bad = Constant.convertStringToDate("01-02-1990", "dd-MMM-yyyy");
        assertTrue(bad.getTime() >= before && bad.getTime() <= System.currentTimeMillis());
    }
}

/*
 * Checks fixed inputs against the outputs that ValidationUtil, DateUtil and APIErrorUtils must
 * give, including rounding, clamping and empty input.
 */
package com.rensalor.main.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;

/** The rules of the new utils that the forms, labels and error paths rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilsRulesTest {

    @Test
    public void formRulesAgreeWithTheServer() {
        // Surrounding spaces still pass, but an address missing the @ or the dot after it fails.
        assertTrue(ValidationUtil.isValidEmail(" a@b.co "));
        assertFalse(ValidationUtil.isValidEmail("a@b"));
        assertFalse(ValidationUtil.isValidEmail("ab.co"));
        // Six characters is the shortest password accepted.
        assertTrue(ValidationUtil.isValidPassword("123456"));
        assertFalse(ValidationUtil.isValidPassword("12345"));
        // A code is exactly six digits, and a leading zero counts as one of them.
        assertTrue(ValidationUtil.isValidCode("042913"));
        assertFalse(ValidationUtil.isValidCode("42913"));
        assertFalse(ValidationUtil.isValidCode("04291a"));
        assertFalse(ValidationUtil.isValidName("  "));
    }

    @Test
    public void timeLabelsAndServerDates() {
        // 65,999 ms is cut down to 65 s, which shows as 1:05 and not 1:06; negative times show as
        // 0:00.
        assertEquals("1:05", DateUtil.getTimeLabel(65_999));
        assertEquals("1:01:01", DateUtil.getTimeLabel(3_661_000));
        assertEquals("0:00", DateUtil.getTimeLabel(-4_000));
        assertEquals("10:00", DateUtil.secondsToDuration(600));
        // Minutes round up, so 61 s gives 2 and exactly 60 s gives 1.
        assertEquals("2", DateUtil.secondsToMinutes(61));
        assertEquals("1", DateUtil.secondsToMinutes(60));
        // A date with or without a time parses to the same day; null formats as empty, and
        // unreadable text parses to null.
        assertEquals("09/03/2024", DateUtil.dateOnlyString(DateUtil.parseServerDate("2024-03-09T23:10:00")));
        assertEquals("09/03/2024", DateUtil.dateOnlyString(DateUtil.parseServerDate("2024-03-09")));
        assertEquals("", DateUtil.dateOnlyString(DateUtil.parseServerDate(null)));
        assertNull(DateUtil.parseServerDate("soon"));
    }

    @Test
    public void parseErrorReadsTheServerMessageOrNone() {
        // Only a JSON message field gives a message; an HTML or empty body gives a null message.
        assertEquals("The password is wrong.", APIErrorUtils.parseError(error("{\"message\":\"The password is wrong.\"}")).getMessage());
        assertNull(APIErrorUtils.parseError(error("<html>Bad gateway</html>")).getMessage());
        assertNull(APIErrorUtils.parseError(error("")).getMessage());
    }

    private static Response<Object> error(String body) {
        return Response.error(400, ResponseBody.create(MediaType.get("application/json"), body));
    }
}

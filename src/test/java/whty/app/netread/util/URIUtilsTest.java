/*
 * Checks how URIUtils.getString reads a query parameter from a URL, run under Robolectric so that
 * Android framework classes work in a plain JVM.
 */
package whty.app.netread.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class URIUtilsTest {

    @Test
    public void getStringGivesTheDefaultForAMissingKeyAndTheValueOtherwise() {
        URIUtils uri = new URIUtils();
        // teacherId does not occur in the query, so the third argument is returned.
        assertEquals("none", uri.getString("http://h/report?examId=3011&empty=", "teacherId", "none"));
        assertEquals("3011", uri.getString("http://h/report?examId=3011&empty=", "examId", "none"));
        // A key that is present with nothing after "=" gives the empty string, not the default;
        // only a key that is absent falls back to the default.
        assertEquals("", uri.getString("http://h/report?examId=3011&empty=", "empty", "none"));
    }
}

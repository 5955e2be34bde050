/*
 * Pins SignUtil.getSign to one known uppercase hex result for five entries, each a key and its
 * value joined with no separator.
 */
package whty.app.netread.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;

public class SignUtilTest {

    @Test
    public void signIsTheSecretWrappedSha1OfTheSortedEntriesInAnyOrder() {
        String sign = SignUtil.getSign(Arrays.asList("v1.0", "appKeyYOUR_APP_KEY", "methodsession.refresh",
                "messageFormatjson", "sessionIdabc123"));
        assertEquals("917B45FDB2B99C1842E0124984B63E5080065D59", sign);
        // The same five entries in reverse order must give the same value, so the order of the
        // input list must not change the result.
        assertEquals(sign, SignUtil.getSign(Arrays.asList("sessionIdabc123", "messageFormatjson",
                "methodsession.refresh", "appKeyYOUR_APP_KEY", "v1.0")));
    }
}

/*
 * Checks RetrofitClient.serverUrl. With the server property unset, it returns the given base URL
 * unchanged. Once the property is set, it keeps each URL's path but takes scheme, host and port
 * from the property. The @Before saves and clears the property and the @After restores it, so the
 * test starts unset and leaves the JVM's properties as they were.
 */
package whty.app.netread.http;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RetrofitClientTest {

    /**
     * The property's value before the test, or null if it was unset; restoreSetting puts it back.
     */
    private String setting;

    @Before
    public void clearSetting() {
        setting = System.getProperty(RetrofitClient.SERVER_PROPERTY);
        System.clearProperty(RetrofitClient.SERVER_PROPERTY);
    }

    @After
    public void restoreSetting() {
        if (setting == null) {
            System.clearProperty(RetrofitClient.SERVER_PROPERTY);
        } else {
            System.setProperty(RetrofitClient.SERVER_PROPERTY, setting);
        }
    }

    @Test
    public void serverSettingReplacesSchemeHostAndPortAndKeepsThePath() {
        assertEquals("http://exam.netread.example:18500/ez/api/mobile/",
                RetrofitClient.serverUrl("http://exam.netread.example:18500/ez/api/mobile/"));

        System.setProperty(RetrofitClient.SERVER_PROPERTY, "http://127.0.0.1:41234");
        assertEquals("http://127.0.0.1:41234/ez/api/mobile/",
                RetrofitClient.serverUrl("http://exam.netread.example:18500/ez/api/mobile/"));
        assertEquals("http://127.0.0.1:41234/hxx_interface/",
                RetrofitClient.serverUrl("http://practice.netread.example:8080/hxx_interface/"));
    }
}

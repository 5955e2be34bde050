package whty.app.netread.http;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class RetrofitClientTest {

    @After
    public void clearSetting() {
        System.clearProperty(RetrofitClient.SERVER_PROPERTY);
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

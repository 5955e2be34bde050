package whty.app.netread.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The "sign" parameter of the router calls.
 */
public class SignUtil {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /**
     * Each entry is a parameter name followed by its value (e.g. "v1.0"), one per query parameter
     * except sign. The entries are sorted, joined with nothing between and wrapped in APP_SECRET
     * on both sides; the sign is the upper-case hex SHA-1 of that text's UTF-8 bytes. The server
     * computes the same, so the caller's list order does not matter.
     */
    public static String getSign(List<String> params) {
        List<String> sorted = new ArrayList<>(params);
        Collections.sort(sorted);
        StringBuilder text = new StringBuilder(HttpActions.APP_SECRET);
        for (String param : sorted) {
            text.append(param);
        }
        text.append(HttpActions.APP_SECRET);
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("SHA-1").digest(text.toString().getBytes(Charset.forName("UTF-8")));
        } catch (NoSuchAlgorithmException e) {
            // Every Java and Android runtime provides SHA-1.
            throw new IllegalStateException(e);
        }
        char[] hex = new char[digest.length * 2];
        for (int i = 0; i < digest.length; i++) {
            hex[i * 2] = HEX[(digest[i] >> 4) & 0xF];
            hex[i * 2 + 1] = HEX[digest[i] & 0xF];
        }
        return new String(hex);
    }
}

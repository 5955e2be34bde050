/*
 * Static helpers wrap Android Uri parsing and java.net form encoding so that bad input is caught
 * instead of thrown: getHost, safeURLEncode and safeURLDecode fall back to a fixed result or to
 * the input. The instance getters parse the url, read the first value of one query key and convert
 * it. They return the caller's default when StringUtils.isEmpty flags the url, when the key is
 * absent, or when conversion fails. Each caught failure is only logged at debug level.
 */
package whty.app.netread.util;

import android.net.Uri;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class URIUtils {
    /**
     *  获取url中的host，解析失败时返回空字符串
     * @param url 链接
     * @return
     */
    public static String getHost(String url)
    {
        String host = "";
        try {
            Uri uri = Uri.parse(url);
            host = uri.getHost();
        } catch (Exception e) {
            Log.d("默认替换",e.getMessage());
        }
        return host;
    }

    /**
     * URL编码实现，编码失败时返回原内容
     *
     * @param src 需要转码的内容
     * @param charset 转码的字符集
     * @return
     */
    public static String safeURLEncode(String src, String charset) {
        // Null input gives ""; an unsupported charset leaves result as src. URLEncoder uses form
        // encoding, so with "UTF-8" the text "a b&c" becomes "a+b%26c".
        String result = src;
        if (null == src) {
            result = "";
        } else {
            try {
                result = URLEncoder.encode(src, charset);
            } catch (UnsupportedEncodingException e) {
                Log.d("默认替换",e.getMessage());
            }
        }
        return result;
    }

    /**
     * URL解码实现，解码失败时返回原内容
     *
     * @param src 需要解码的内容
     * @param charset 解码的字符集
     * @return
     */
    public static String safeURLDecode(String src, String charset) {
        // Unlike safeURLEncode, null stays null here. Every exception is caught, so a malformed
        // escape such as "%zz" or an unknown charset returns src unchanged; "a+b%26c" decodes back
        // to "a b&c".
        String result = src;
        if (null == src) {
            result = null;
        } else {
            try {
                result = URLDecoder.decode(src, charset);
            } catch (Exception e) {
                Log.d("默认替换",e.getMessage());
            }
        }
        return result;
    }

    public long getLong(String url, String key, long nDefVal)
    {
        if (!StringUtils.isEmpty(url))
        {
            try
            {
                Uri uri = Uri.parse(url);
                if (null != uri)
                {
                    String strParamVal = uri.getQueryParameter(key);
                    if (!StringUtils.isEmpty(strParamVal))
                    {
                        // nDefVal is replaced only after parseLong succeeds, so "?n=42" with key
                        // "n" yields 42, while "?n=abc" throws NumberFormatException, is caught,
                        // and returns the passed default.
                        nDefVal = Long.parseLong(strParamVal);
                    }
                }
            }
            catch (Exception e)
            {
                Log.d("默认替换",e.getMessage());
            }
        }

        return nDefVal;
    }

    public boolean getBoolean(String url, String key, boolean bDefVal)
    {
        if (!StringUtils.isEmpty(url))
        {
            try
            {
                Uri uri = Uri.parse(url);
                if (null != uri)
                {
                    String strParamVal = uri.getQueryParameter(key);
                    if (!StringUtils.isEmpty(strParamVal))
                    {
                        // parseBoolean does not throw: only "true" in any letter case gives true,
                        // so "?f=yes" returns false rather than the default. The default survives
                        // only when the value is missing or flagged by StringUtils.isEmpty.
                        bDefVal = Boolean.parseBoolean(strParamVal);
                    }
                }
            }
            catch (Exception e)
            {
                Log.d("默认替换",e.getMessage());
            }
        }

        return bDefVal;
    }

    public double getDouble(String url, String key, double dDefVal)
    {
        if (!StringUtils.isEmpty(url))
        {
            try
            {
                Uri uri = Uri.parse(url);
                if (null != uri)
                {
                    String strParamVal = uri.getQueryParameter(key);
                    if (!StringUtils.isEmpty(strParamVal))
                    {
                        // Accepts any form Double.parseDouble does, e.g. "1e3" gives 1000.0;
                        // unparsable text falls to the catch and keeps dDefVal.
                        dDefVal = Double.parseDouble(strParamVal);
                    }
                }
            }
            catch (Exception e)
            {
                Log.d("默认替换",e.getMessage());
            }
        }

        return dDefVal;
    }

    public String getString(String url, String key, String strDefVal)
    {
        if (!StringUtils.isEmpty(url))
        {
            try
            {
                Uri uri = Uri.parse(url);
                if (null != uri)
                {
                    // Unlike getStringWithoutEmpty, "k=" gives "" rather than the default.
                    String strParamVal = uri.getQueryParameter(key);
                    if (null != strParamVal)
                    {
                        strDefVal = strParamVal;
                    }
                }
            }
            catch (Exception e)
            {
                Log.d("默认替换",e.getMessage());
            }
        }

        return strDefVal;
    }

    /**
     * Returns strDefVal both when the key is absent and when StringUtils.isEmpty flags its value.
     */
    public String getStringWithoutEmpty(String url, String key, String strDefVal)
    {
        if (!StringUtils.isEmpty(url))
        {
            try
            {
                Uri uri = Uri.parse(url);
                if (null != uri)
                {
                    String strParamVal = uri.getQueryParameter(key);
                    if (!StringUtils.isEmpty(strParamVal))
                    {
                        strDefVal = strParamVal;
                    }
                }
            }
            catch (Exception e)
            {
                Log.d("默认替换",e.getMessage());
            }
        }

        return strDefVal;
    }
}

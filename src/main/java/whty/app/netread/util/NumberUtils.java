/*
 * Converts strings to numbers without throwing: the primitive methods return a default, 0 unless
 * given, and the boxed methods return null, whenever the input is null or the matching JDK parse
 * throws NumberFormatException. Boxed results let a caller tell a real "0" from bad input.
 */
package whty.app.netread.util;

public class NumberUtils {

    public static float toFloatValue(String floatStr) {
        return toFloatValue(floatStr, 0.0f);
    }

    public static float toFloatValue(String floatStr, float defaultValue) {
        // The default is assigned first, so any path that skips or fails parsing returns it
        // unchanged.
        float result = defaultValue;
        if (floatStr != null) {
            try {
                // Float.parseFloat ignores surrounding whitespace, so " 1.5 " gives 1.5, while ""
                // or "abc" keep the default; "NaN" parses rather than failing.
                result = Float.parseFloat(floatStr);
            } catch (NumberFormatException e) {
            }
        }
        return result;
    }

    public static Float toFloat(String floatStr) {
        Float result = null;
        if (floatStr != null) {
            try {
                // Null here means the string was null or not a float, unlike toFloatValue which
                // cannot signal failure.
                result = Float.valueOf(floatStr);
            } catch (NumberFormatException e) {
            }
        }
        return result;
    }

    public static double toDoubleValue(String doubleStr) {
        return toDoubleValue(doubleStr, 0.0);
    }

    public static double toDoubleValue(String doubleStr, double defaultValue) {
        double result = defaultValue;
        if (doubleStr != null) {
            try {
                // Parsing stays at double precision; "1e3" gives 1000.0.
                result = Double.parseDouble(doubleStr);
            } catch (NumberFormatException e) {
            }
        }
        return result;
    }

    public static Double toDouble(String doubleStr) {
        Double result = null;
        if (doubleStr != null) {
            try {
                result = Double.valueOf(doubleStr);
            } catch (NumberFormatException e) {
            }
        }
        return result;
    }

    public static long toLongValue(String longStr) {
        return toLongValue(longStr, 0L);
    }

    public static long toLongValue(String longStr, long defaultValue) {
        long result = defaultValue;
        if (longStr != null) {
            try {
                // Decimal and out-of-range input fail: "1.5" or "9223372036854775808" leave the
                // default in place.
                result = Long.parseLong(longStr);
            } catch (NumberFormatException e) {
            }
        }
        return result;
    }

    public static Long toLong(String longStr) {
        Long result = null;
        if (longStr != null) {
            try {
                result = Long.valueOf(longStr);
            } catch (NumberFormatException e) {
            }
        }
        return result;
    }

    public static int toIntValue(String intStr) {
        return toIntValue(intStr, 0);
    }

    public static int toIntValue(String intStr, int defaultValue) {
        // Unlike float parsing, integer parsing rejects surrounding spaces, so " 7" returns the
        // default.
        int result = defaultValue;
        if (intStr != null) {
            try {
                // Example: "2147483648" overflows int and falls back to defaultValue, and "+7"
                // parses as 7.
                result = Integer.parseInt(intStr);
            } catch (NumberFormatException e) {
            }
        }
        return result;
    }

    public static Integer toInt(String intStr) {
        Integer result = null;
        if (intStr != null) {
            // Integer.valueOf may return a cached instance for small values, so compare results
            // with equals, not ==.
            try {
                result = Integer.valueOf(intStr);
            } catch (NumberFormatException e) {
            }
        }
        return result;
    }

    public static short toShortValue(String shortStr) {
        return toShortValue(shortStr, (short) 0);
    }

    public static short toShortValue(String shortStr, short defaultValue) {
        short result = defaultValue;
        if (shortStr != null) {
            try {
                // The range is -32768 to 32767; "40000" yields the default.
                result = Short.parseShort(shortStr);
            } catch (NumberFormatException e) {
            }
        }
        return result;
    }

    public static Short toShort(String shortStr) {
        Short result = null;
        if (shortStr != null) {
            try {
                result = Short.valueOf(shortStr);
            } catch (NumberFormatException e) {
            }
        }
        return result;
    }

    public static byte toByteValue(String byteStr) {
        return toByteValue(byteStr, (byte) 0);
    }

    public static byte toByteValue(String byteStr, byte defaultValue) {
        byte result = defaultValue;
        if (byteStr != null) {
            try {
                // Only -128 to 127 parse; "200" throws and the default remains, with no wrapping
                // to a negative byte.
                result = Byte.parseByte(byteStr);
            } catch (NumberFormatException e) {
            }
        }
        return result;
    }

    public static Byte toByte(String byteStr) {
        Byte result = null;
        if (byteStr != null) {
            try {
                result = Byte.valueOf(byteStr);
            } catch (NumberFormatException e) {
            }
        }
        return result;
    }
}

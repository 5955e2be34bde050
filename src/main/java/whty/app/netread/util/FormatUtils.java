/*
 * Formats numbers for display: comma thousands grouping for a long, prices divided by 10000,
 * half-up rounding to two decimals, and floats with trailing zero decimals dropped.
 */
package whty.app.netread.util;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class FormatUtils {


    public static String formatNumberByComma(long num) {
        String numStr = String.valueOf(num);
        // 负号单独处理，只对数字部分分组
        String sign = "";
        if (num < 0) {
            sign = "-";
            // The minus sign is kept out of the digit count, so -1234 groups as "-1,234".
            numStr = numStr.substring(1);
        }
        String result;
        // Example: 1234567 has 7 digits, so start is 1, "1" stays and "234567" becomes ",234,567";
        // for 123456 start is 0 and substring(1) drops the leading comma of ",123,456".
        int start = numStr.length() % 3;
        if (start == 0) {
            result = numStr.replaceAll("(\\d{3})", ",$1").substring(1);
        } else {
            result = numStr.substring(0, start) + numStr.substring(start).replaceAll("(\\d{3})", ",$1");
        }

        return sign + result;
    }

    public static String formatPrice(double price) {
        String st;
        if (price == 0) {
            st = "0";
        } else {
            DecimalFormat df = new DecimalFormat("#.##");
            // Example: 12345 gives 1.2345, printed "1.23"; at most two decimals, with the default
            // locale's separator.
            st = df.format(price / 10000);
        }

        return st;
    }

    /**
     * 小数位2位，四舍五入
     */
    public static double formatDouble(double value) {
        return BigDecimal.valueOf(value).setScale(2, BigDecimal.ROUND_HALF_UP)
                .doubleValue();
    }

    /**
     * 小数位2位，四舍五入
     */
    public static float formatFloat(float value) {
        return BigDecimal.valueOf(value).setScale(2, BigDecimal.ROUND_HALF_UP)
                .floatValue();

    }

    /**
     * 剔除小数点以后的位数不大于0的
     * 例：2.000变为2,2.010变为2.01,2.110变为2.11
     */
    public static String formatFloatDeleteEndZero(float value) {
        // Up to four decimals, zeros at the end dropped.
        DecimalFormat df = new DecimalFormat("###.####");
        return df.format(value) + "";
    }

    /**
     * 同formatFloatDeleteEndZero(float value);空串或无法解析时返回""
     */
    public static String formatFloatDeleteEndZero(String str) {
        if (StringUtils.isEmpty(str)) {
            return "";
        }
        try {
            return formatFloatDeleteEndZero(Float.parseFloat(str));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return "";
        }
    }
}

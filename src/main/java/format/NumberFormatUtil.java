/*
 * Stateless static helpers that turn a float balance into display text or a whole number.
 */
package format;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 余额显示格式
 */
public final class NumberFormatUtil {

    private NumberFormatUtil() {}

    /**
     * 最多保留两位小数，去掉末尾的0，如 30.0 显示 "30"，12.50 显示 "12.5"
     */
    public static String format(float value) {
        // Going through Float.toString keeps the short decimal form, so 0.1f stays 0.1, and
        // HALF_UP turns 2.345 into 2.35; NaN or an infinite value makes BigDecimal throw
        // NumberFormatException.
        BigDecimal decimal = new BigDecimal(Float.toString(value)).setScale(2, RoundingMode.HALF_UP);
        // toPlainString avoids exponent form: 100.00 strips to 1E+2 but prints as 100.
        return decimal.stripTrailingZeros().toPlainString();
    }

    public static int floatToInt(float value) {
        // Truncates toward zero: 3.9 gives 3 and -3.9 gives -3.
        return (int) value;
    }
}

/*
 * DecimalFormat-based number-to-string helpers with at most zero, one, two or three fraction
 * digits, plus double-to-int and double-to-float conversions.
 */
package app.json;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class NumberUtil {

	public static String formatLong(long value) {
		// "##.##" allows at most two fraction digits and drops trailing zeros; a long has none, so
		// 1234 prints as "1234".
		DecimalFormat df = new DecimalFormat("##.##");
		return df.format(value);
	}

	public static String formatFloatPrecise(float value) {
		DecimalFormat df = new DecimalFormat("##.###");
		return df.format(value);
	}

	public static String formatDouble(double value) {
		DecimalFormat df = new DecimalFormat("##.##");
		return df.format(value);
	}

	public static String formatTrimmedDecimal(double value) {
		DecimalFormat df = new DecimalFormat("0.000");
		String result = df.format(value);
		// Cutting the last of three digits truncates the third place instead of rounding it: 1.5
		// gives "1.500", then "1.50"; 0.004 gives "0.004", then "0.00", which becomes "0".
		result = result.substring(0, result.length() - 1);
		if (result.equals("0.00")) {
			result = "0";
		}
		return result;
	}

	public static String format(double value) {
		return formatDouble(value);
	}

	public static float toFloat(double value) {
		return roundToFloat(value);
	}

	public static String formatInteger(double value) {
		DecimalFormat df = new DecimalFormat("##");
		return df.format(value);
	}

	public static String formatOneDecimal(double value) {
		DecimalFormat df = new DecimalFormat("##.#");
		return df.format(value);
	}

	public static String formatFloat(float value) {
		DecimalFormat df = new DecimalFormat("##.##");
		return df.format(value);
	}

	public static int toInt(double value) {
		int result = 0;
		try {
			Double doubleValue = new Double(value);
			// intValue truncates toward zero, so 2.9 gives 2 and -2.9 gives -2.
			result = doubleValue.intValue();
		} catch (Exception e) {
		}
		return result;
	}

	public static float roundToFloat(double value) {
		float result = 0;
		try {
			BigDecimal bigValue = new BigDecimal(value);
			// Truncates toward zero at three decimals before narrowing: 2.71828 becomes 2.718. NaN
			// or infinity makes BigDecimal throw, which leaves 0.
			bigValue = bigValue.setScale(3, BigDecimal.ROUND_DOWN);
			result = bigValue.floatValue();
		} catch (Exception e) {
		}
		return result;
	}
}

package com.belvira;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text forms of amounts, quantities and dates. Numbers use "." and no grouping in every locale,
 * so they can be read back with Double.parseDouble: 1500.5 gives "1500.5", 10 gives "10".
 * Formats are created per call because callers run on several threads.
 */
public class FormatUtils {

	private static String format(String pattern, double value) {
		DecimalFormat df = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
		df.setGroupingUsed(false);
		df.setRoundingMode(RoundingMode.HALF_UP);
		String text = df.format(value);
		// A small negative value rounds to "-0".
		return text.equals("-0") ? "0" : text;
	}

	public static String formatAmount(double amount) {
		return format("0.##", amount);
	}

	public static String formatQuantity(double quantity) {
		return format("0.###", quantity);
	}

	/**
	 * A null date gives "".
	 */
	public static String formatDate(Date date) {
		if (date == null)
			return "";
		return new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(date);
	}

	/**
	 * Also used for backup file names, so the text has no "/" or ":".
	 */
	public static String formatDateTime(Date date) {
		if (date == null)
			return "";
		return new SimpleDateFormat("dd.MM.yyyy HH.mm.ss", Locale.US).format(date);
	}

	/**
	 * Reads back a formatted amount. Empty or unreadable text gives 0.
	 */
	public static double getFormatedValue(String value) {
		try {
			return Double.parseDouble(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Rounds to the 2 decimals that formatAmount shows.
	 */
	public static double getFormatedValue(double value) {
		if (Double.isNaN(value) || Double.isInfinite(value))
			return value;
		return new BigDecimal(Double.toString(value)).setScale(2, RoundingMode.HALF_UP).doubleValue();
	}
}

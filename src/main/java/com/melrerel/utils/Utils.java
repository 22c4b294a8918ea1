/*
 * Static helpers for the Melrerel client: Android log wrappers, some of which print only when
 * MelrerelManager reports debug mode, checks and parsing for time and date strings, text and
 * number formatting, and Bitmap loading and conversion. The main path is checkForDynamicText. It
 * finds {field-type} placeholders in a message and looks each field up in shared preferences,
 * falling back to a JSON object cached under "default_values". It then sends the value to
 * handleNumberFormat, handleDateFormat or handleStringFormat, depending on whether the value
 * parses as a number, as a date, or as neither.
 */
package com.melrerel.utils;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.melrerel.MelrerelManager;
import com.melrerel.exceptions.MelrerelClientException;

import de.mindpipe.android.logging.log4j.LogConfigurator;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "DefaultLocale", "SimpleDateFormat" })
public class Utils {

	private static final Logger log = Logger.getLogger(Utils.class);
	final LogConfigurator logConfigurator = new LogConfigurator();

	// Builds its own configurator on each call and sends log4j output only to logcat, with no file
	// appender, at root level ALL.
	public static void setupLogger() {
		LogConfigurator logConfigurator = new LogConfigurator();
		logConfigurator.setUseFileAppender(false);
		logConfigurator.setUseLogCatAppender(true);
		logConfigurator.setRootLevel(Level.ALL);
		logConfigurator.configure();
	}

	// String.valueOf turns a missing exception message into the text "null", so Log.e always gets
	// a non-null message.
	public static void DebugException(Exception e) {
		if (MelrerelManager.isDebug()) {
			Log.e("Melrerel", String.valueOf(e.getMessage()));
		}
	}

	public static void Log(String message) {
		Log.i("Melrerel", message);
	}

	// Prints only in debug mode, unlike Log, Error and Warn, which always print.
	public static void Debug(String message) {
		if (MelrerelManager.isDebug()) {
			Log.d("Melrerel", message);
		}
	}

	public static void Error(String message) {
		Log.e("Melrerel", message);
	}

	public static void Warn(String message) {
		Log.w("Melrerel", message);
	}

	public static final String FORMATTER_SEPARATOR = "-";
	public static final String inputFormat = "HH:mm";
	public static final String DAYS_AGO = " days ago";

	public static final String TODAY = "today";
	public static final String YESTERDAY = "yesterday";
	public static final String TOMORROW = "tomorrow";

	public static final String DAYS_AGO_FORMAT = "days_ago";
	// 24 * 60 * 60 * 1000.
	public static final long MILLIS_IN_DAY = 86400000;

	// 24 Hour Formatter.
	public static boolean Validate(final String time) {

		// Hours 0-23 with an optional leading zero and minutes 00-59, so "7:05" and "23:59" match
		// but "24:00" and "7:5" do not.
		String TIME24HOURS_PATTERN = "([01]?[0-9]|2[0-3]):[0-5][0-9]";

		Pattern pattern;
		Matcher matcher;

		pattern = Pattern.compile(TIME24HOURS_PATTERN);
		matcher = pattern.matcher(time);
		// matches() must consume the whole input, so "12:30pm" fails.
		return matcher.matches();
	}

	/**
	 * Parses a date with a "HH:mm" format.
	 */
	public static Date parseDate(String date) {
		// Only hour and minute are read, so the other date fields stay at their defaults for the
		// epoch day in the default time zone.
		SimpleDateFormat inputParser = new SimpleDateFormat(inputFormat,
				Locale.US);
		try {
			return inputParser.parse(date);
		} catch (ParseException e) {
			// Unparseable input gives the epoch rather than null, so callers always get a non-null
			// Date.
			return new Date(0);
		}
	}

	// "currency" groups digits with the default locale and appends "$" (in a US locale "1234.5"
	// becomes "1,234.5$"), and "comma" groups digits with no suffix. A null or other format
	// returns val unchanged. The two named formats throw NumberFormatException when val is not
	// numeric.
	public static String handleNumberFormat(String val, String format) {
		Utils.Debug("handleNumberFormat() -> val(before) = " + val
				+ ",format = " + format);
		if (format != null) {
			if (format.equals("currency")) {
				NumberFormat defaultFormat = DecimalFormat.getNumberInstance();
				val = defaultFormat.format(Double.parseDouble(val));
				val += "$";
			} else if (format.equals("comma")) {
				NumberFormat defaultFormat = DecimalFormat.getNumberInstance();
				val = defaultFormat.format(Double.parseDouble(val)).replace(
						"$", "");
			}
		}
		Utils.Debug("handleNumberFormat() -> val(after) = " + val);
		return val;
	}

	@SuppressLint({ "NewApi", "DefaultLocale" })
	public static String handleStringFormat(String val, String format) {
		Utils.Debug("handleStringFormat() -> val = " + val + ",format = "
				+ format);
		String res = val;
		if (format == null) {
			res = val;
		} else if (format.equals("caps")
				|| format.equalsIgnoreCase("caps")) {
			res = Utils.capitalizeString(val);
		} else if (format.equals("firstCap")) {
			// The empty check keeps charAt(0) from throwing, and only the first character changes,
			// so "hello World" becomes "Hello World".
			if (!val.isEmpty()) {
				res = String.valueOf(Character.toUpperCase(val.charAt(0)))
						+ val.substring(1);
			}
		} else if (format.equals("upper")) {
			res = val.toUpperCase();
		} else if (format.equals("lower")) {
			res = val.toLowerCase();
		}
		Utils.Debug("handleStringFormat() -> val = " + val + ",result = " + res);
		return res;
	}

	// Lowercases everything, then uppercases the first letter after the start or after whitespace,
	// '.' or an apostrophe. "o'NEIL jr.smith" becomes "O'Neil Jr.Smith". Digits do not end the
	// search, so "3rd" becomes "3Rd".
	public static String capitalizeString(String text) {
		final char[] chars = text.toLowerCase().toCharArray();
		boolean found = false;
		for (int i = 0; i < chars.length; i++) {
			if (!found && Character.isLetter(chars[i])) {
				chars[i] = Character.toUpperCase(chars[i]);
				found = true;
			} else if (Character.isWhitespace(chars[i]) || chars[i] == '.'
					|| chars[i] == '\'') {
				found = false;
			}
		}
		return String.valueOf(chars);
	}

	public static boolean isNumeric(String value) {
		NumberFormat formatter = NumberFormat.getInstance();
		ParsePosition pos = new ParsePosition(0);
		formatter.parse(value, pos);
		// Parsing depends on the locale and stops at the first character it can't use. "12abc"
		// stops at index 2 and returns false. Without the length test an empty string would return
		// true, because index 0 equals length 0.
		return value.length() > 0 && value.length() == pos.getIndex();
	}

	// Replaces each {field-type} placeholder with the stored value for that field, formatted by
	// type, and leaves a placeholder in place when lookup or formatting fails.
	public static String checkForDynamicText(String aPushParam) {
		String push_description = aPushParam;

		// Find each {...} placeholder, capturing its content
		Pattern pattern = Pattern.compile("\\{(.*?)\\}");
		// Both matchers scan the original text. Reassigning push_description later does not affect
		// the second scan.
		Matcher matcher = pattern.matcher(push_description);
		Matcher matcher2 = pattern.matcher(push_description);
		boolean found = false;
		ArrayList<String> fieldsToGet = new ArrayList<String>();
		JSONObject response = null;
		JSONObject resultDEfaults = null;

		while (matcher.find()) {
			String dynamicText = matcher.group(1);
			// The field name is the text before the first "-", so "{price-currency}" gives
			// "price".
			String field = dynamicText.split("-")[0];
			fieldsToGet.add(field);
		}
		// If the stored defaults are not valid JSON, the error is logged and resultDEfaults stays
		// null, so fields then have no fallback.
		try {
			resultDEfaults = new JSONObject(MelrerelManager.getSharedPreferences().getString(
					"default_values", ""));
		} catch (JSONException e) {
			Error("Cannot get from Cache DefaultValues of DynamicText");
		} catch (MelrerelClientException e) {
			e.printStackTrace();
		}
		while (matcher2.find()) {
			String dynamicText = matcher2.group(1);
			Debug("DynamicText: " + dynamicText);
			Debug("Response: " + response);
			try {
				// A placeholder without "-" throws at resArray[1] and is left unchanged by the
				// outer catch. Only the second segment is the type, so "{date-yyyy-MM-dd}" gives
				// type "yyyy".
				String[] resArray = dynamicText.split("-");
				String field = resArray[0];
				String type = resArray[1];

				Debug("DynamicText: Field = " + field + ", type=" + type);
				// Lookup order is the shared preference value, then the cached default, then null.
				String resFromDefalut = resultDEfaults != null ? resultDEfaults.optString(field, null) : null;
				String resFromJSON = MelrerelManager.getSharedPreferences().getString(field,
						resFromDefalut);

				boolean isNumber = false;
				// All four parses must succeed, and Integer.parseInt is the strictest. So "12.5",
				// or a value outside the int range, is treated as text or a date.
				try {
					Integer.parseInt(resFromJSON);
					Float.parseFloat(resFromJSON);
					Long.parseLong(resFromJSON);
					Double.parseDouble(resFromJSON);
					isNumber = true;
					Debug("DynamicText: field is a number->" + resFromJSON);
				} catch (Exception e) {
					Debug("DynamicText: field is not a number->" + field);
				}

				String customValue = null;
				if (isNumber) {
					Debug("DynamicText: resFromJSON is a number->"
							+ resFromJSON);
					customValue = handleNumberFormat(resFromJSON, type);
				} else {
					Debug("DynamicText: resFromJSON is a String/Date->"
							+ resFromJSON.toString());
					// parse matches from the start of the string and ignores trailing text. If
					// date formatting throws, for example on a bad pattern in type, the value
					// falls back to string formatting.
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd'T'hh:mm:ss");
					try {
						Date d = sdf.parse(String.valueOf(resFromJSON));
						Debug("manipulatePushString(resFromJSON) instanceof Date : "
								+ d);
						customValue = handleDateFormat(d, type);
					} catch (Exception e) {
						Debug("manipulatePushString(resFromJSON) Not Date : "
								+ e.getMessage());
						customValue = handleStringFormat(
								String.valueOf(resFromJSON), type);
					}
				}
				if (customValue != null) {
					// Replace the original dynamicText
					push_description = push_description.replace("{"
							+ dynamicText + "}", customValue);
				}
			} catch (Exception e) {
				Debug("DynamicText: resFromJSON Error->" + e.getMessage());
				e.printStackTrace();
			}
			// Set on every match, even when the replacement failed.
			found = true;
		}
		if (!found) {
			System.out.println("No match found In entire Msg");
		}
		Debug("manipulatePushString() push_description : " + push_description);
		return push_description;
	}

	private static String handleDateFormat(Date date, String format) {
		String res = date.toString();

		if (format == null) {
			// leave the Date value as is
			res = date.toString();
		} else if (format.equals(DAYS_AGO_FORMAT)) {

			long timeFromDate = date.getTime();
			long timeFromCurrentDate = new Date().getTime();

			// Long division truncates before Math.round, so days counts whole 24-hour spans. 36
			// hours ago gives 1 ("yesterday"), 20 hours ahead gives 0 ("today"), 30 hours ahead
			// gives -1 ("tomorrow"), and 3 days ahead gives "in 3 days".
			Long days = (long) Math.round((timeFromCurrentDate - timeFromDate)
					/ MILLIS_IN_DAY);

			if (days == -1) {
				res = TOMORROW;
			} else if (days < -1) {
				res = "in " + Math.abs(days) + " days";
			} else if (days == 0) {
				res = TODAY;
			} else if (days == 1) {
				res = YESTERDAY;
			} else {
				res = days + DAYS_AGO;
			}
		} else {
			String pattern = "yyyy-MM-dd'T'hh:mm:ss";
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
			// applyPattern replaces the constructor's pattern, so format itself is the output
			// pattern. An invalid pattern throws IllegalArgumentException to the caller.
			simpleDateFormat.applyPattern(format);
			res = simpleDateFormat.format(date);
		}
		return res;
	}

	// Blocks the calling thread while it reads. Any failure, such as a malformed URL or an I/O
	// error, is logged in debug mode and returns null, and decodeStream also gives null for data
	// it cannot decode.
	public static Bitmap getImageBitmap(String url) {
		Bitmap bm = null;
		try {
			URL aURL = new URL(url);
			URLConnection conn = aURL.openConnection();
			conn.connect();
			InputStream is = conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			bm = BitmapFactory.decodeStream(bis);
			bis.close();
			is.close();
		} catch (Exception e) {
			DebugException(e);
		}
		return bm;
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = null;

		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			// Returns the drawable's own backing bitmap instead of drawing a new one.
			return bitmapDrawable.getBitmap();
		}

		bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(bitmap);
		// Setting the bounds to the whole canvas makes the drawing fill the bitmap. This also
		// leaves the drawable with these bounds afterwards.
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmap;
	}
	
	public static boolean isThisDateValid(String dateToValidate, String dateFromat){
		 
		boolean valid = false;
		if(dateToValidate != null){
		
			// A null input returns false. An invalid pattern throws here, outside the try, and
			// reaches the caller.
			SimpleDateFormat sdf = new SimpleDateFormat(dateFromat);
			// Strict parsing rejects out-of-range fields such as month 13 instead of rolling them
			// over, but trailing text after a match is still accepted.
			sdf.setLenient(false);
	
			try {
				//if not valid, it will throw ParseException
				Date date = sdf.parse(dateToValidate);
				System.out.println(date);
				valid = true;
			} catch (Exception e) {
				e.printStackTrace();
				valid = false;
			} 
		}
		return valid;
	}

}

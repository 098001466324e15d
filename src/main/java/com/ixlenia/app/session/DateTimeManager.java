/*
 * Converts between Date, text and epoch milliseconds with SimpleDateFormat, using the public
 * datetime_format pattern whenever no pattern is passed. Each call builds its own formatter, so no
 * formatter instance is shared between calls or threads. Parse failures are printed, and the
 * method then returns null, the input unchanged, or "0", depending on which method failed.
 */
package com.ixlenia.app.session;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateTimeManager {
	
	/**
	 * Public and not final, so reassigning it changes the pattern every default overload uses.
	 */
	public static String datetime_format = "yyyy-MM-dd HH:mm:ss";

	public static Date getNowDate() {
		Date date = new Date();
		return date;
	}
	
	
	public static String getNowDateToString() {
		return getDateTimeToString(getNowDate(), datetime_format);
	}
	
	public static String getNowDateToString(String format) {
		return getDateTimeToString(getNowDate(), format);
	}
	
	/**
	 * Parses with the default pattern, not with format, so input must match datetime_format; on a
	 * parse failure it returns null.
	 */
	public static String getDateTimeToString(String datetime, String format) {
		Date date = getDateTimeToDate(datetime);		
		String time = null;		
		if (date != null) {
			time = getDateTimeToString(date, format);
		}		
		return time;
	}
	
	public static String getDateTimeToString(String datetime) {
		return getDateTimeToString(datetime, datetime_format);
	}
	
	public static String getDateTimeToString(Date date) {
		return getDateTimeToString(date, datetime_format);
	}
	
	public static String getDateTimeToString(Date date, String format) {
        SimpleDateFormat outputFormatter = new SimpleDateFormat(format);
		return outputFormatter.format(date);
	}
	
	public static Date getDateTimeToDate(String datetime) {
		return getDateTimeToDate(datetime, datetime_format);
	}
	
	public static Date getDateTimeToDate(String datetime, String format) {		
		SimpleDateFormat dateFormat  =  new SimpleDateFormat(format);		
		try {
			// Parsing and formatting use the device's default time zone and locale.
			Date date = dateFormat.parse(datetime);
			return date;
		} catch (ParseException e) {
			e.printStackTrace();
		}		
		return null;
	}
	
	/**
	 * Reuses one formatter, switching its pattern after parsing; if the input does not match
	 * inputFormat, it returns the input as it was.
	 */
	public static String reFormat(String datetime, String inputFormat, String outputFormat) {

        SimpleDateFormat inputFormatter = new SimpleDateFormat(inputFormat);

        try {
            Date date = inputFormatter.parse(datetime);

            inputFormatter.applyPattern(outputFormat);
            return inputFormatter.format(date);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return datetime;
    }
	
	/**
	 * Returns epoch milliseconds as text, read in the default time zone, or "0" if parsing fails.
	 */
	public static String getMillisecond(String datetime) {
		SimpleDateFormat dateFormat  =  new SimpleDateFormat(datetime_format);		
		try {
			return "" + dateFormat.parse(datetime).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}		
		return "0";
	}
	
	
}

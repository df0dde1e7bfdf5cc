package cn.brirovia.fourphoto.international;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

/**
 * Formats dates for display.
 */
public class DateUtil {

	/**
	 * @return Today's date in the user's date format.
	 */
	public static String getFormatDate(Context context) {
		return DateFormat.getDateFormat(context).format(new Date());
	}
}

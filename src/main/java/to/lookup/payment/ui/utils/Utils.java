/*
 * Email check: isValidEmail returns false for null and otherwise requires the whole string to
 * match Android's Patterns.EMAIL_ADDRESS.
 */
package to.lookup.payment.ui.utils;

import android.util.Patterns;

public class Utils
{

	public static final String TAG = "Utils$";

	public static boolean isValidEmail(String strEmail)
	{
		return strEmail != null
				&& Patterns.EMAIL_ADDRESS.matcher(strEmail).matches();
	}
}

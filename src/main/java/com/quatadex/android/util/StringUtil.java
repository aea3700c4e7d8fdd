/*
 * Checks user-entered contact strings against loose patterns; both checks trim the input and
 * return false for null.
 */
package com.quatadex.android.util;

import java.util.regex.Pattern;

public class StringUtil {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /**
     * Digits with an optional leading +, 7 to 15 of them (a mobile number or a landline with area
     * code, dashes and spaces allowed between).
     */
    private static final Pattern PHONE = Pattern.compile("^\\+?\\d[\\d -]{5,18}\\d$");

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s.trim()).matches();
    }

    public static boolean isPhone(String s) {
        if (s == null || !PHONE.matcher(s.trim()).matches()) {
            return false;
        }
        // The pattern allows 7 to 20 characters, so separators could fill it out; counting digits
        // enforces 7 to 15, e.g. "555 1234" has 7 digits and passes, "12-34-56" has only 6 and
        // fails.
        int digits = s.replaceAll("\\D", "").length();
        return digits >= 7 && digits <= 15;
    }
}

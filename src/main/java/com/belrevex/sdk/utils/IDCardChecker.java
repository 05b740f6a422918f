package com.belrevex.sdk.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Checks an 18-character resident ID: 17 digits, a real birth date and the ISO 7064 check character. */
public class IDCardChecker {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECKS = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    public boolean verify(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        if (CHECKS[sum % 11] != Character.toUpperCase(id.charAt(17))) {
            return false;
        }
        Date birth = birthDate(id);
        return birth != null && !birth.after(new Date());
    }

    /** The yyyyMMdd birth date in positions 7 to 14, or null when it is no real date. */
    static Date birthDate(String id) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setLenient(false);
        try {
            return format.parse(id.substring(6, 14));
        } catch (ParseException e) {
            return null;
        }
    }
}

package com.belrevex.sdk.utils;

import java.util.Calendar;
import java.util.Date;

public class BelrevexUtil {

    public static boolean containNumeric(String s) {
        return s != null && s.matches(".*\\d.*");
    }

    /** Whether the holder of an 18-digit ID is at least years old today, in full years. */
    public static boolean isAdult(String idCard, int years) {
        Date birth = idCard == null || idCard.length() != 18 ? null : IDCardChecker.birthDate(idCard);
        if (birth == null) {
            return false;
        }
        Calendar adultDay = Calendar.getInstance();
        adultDay.setTime(birth);
        adultDay.add(Calendar.YEAR, years);
        return !adultDay.after(Calendar.getInstance());
    }
}

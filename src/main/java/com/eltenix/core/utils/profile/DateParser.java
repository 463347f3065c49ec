package com.eltenix.core.utils.profile;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateParser {
    public int getAgeFromDate(Date date) {

        Calendar born = Calendar.getInstance();
        Calendar today = Calendar.getInstance();
        born.setTime(date);

        int age = today.get(Calendar.YEAR) - born.get(Calendar.YEAR);

        // Takes one year off while this year's birthday is still ahead. The birthday is moved into
        // this year first, so leap days do not shift it. Example: today is May 1 2020, born on
        // May 30 1990, gives 29.
        born.set(Calendar.YEAR, today.get(Calendar.YEAR));
        if (today.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        return age;
    }

    public int getAgeFromString(String value) {

        // Expects month/day/year, e.g. "03/15/1990". Backslashes are stripped first, so
        // "03\/15\/1990" also parses. Any failure returns 0.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        try {
            value = value.replace("\\", "");

            Date birthday = sdf.parse(value);

            return getAgeFromDate(birthday);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}

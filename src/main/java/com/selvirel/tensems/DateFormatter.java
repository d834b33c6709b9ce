package com.selvirel.tensems;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The date text that session rows are stored and looked up under, as the calendar formats dates,
 * and the app's saved settings.
 */
public class DateFormatter {

    public static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .edit().putString(key, value).apply();
    }
}

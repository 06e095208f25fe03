/*
 * Asks for a date and then a time: a DatePickerDialog and, once a date is set, a TimePickerDialog,
 * both shown on the main thread while pickDateTime waits on the calling worker thread. The answer
 * is a DateTimeResult, which is stored as JSON (through JsonSerializer) and read back with
 * fromJson; null means the user cancelled one of the two dialogs.
 */
package com.fenvolia.common.dialogs;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.fenvolia.common.JsonSerializer;
import com.fenvolia.common.Util;
import com.google.gson.JsonParseException;

import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

public class DialogDateTimePicker {

    /**
     * A picked date and time; month runs from 1 to 12 and hour from 0 to 23.
     */
    public static class DateTimeResult {
        private int year;
        private int month;
        private int day;
        private int hour;
        private int minute;

        public DateTimeResult(int year, int month, int day, int hour, int minute) {
            this.year = year;
            this.month = month;
            this.day = day;
            this.hour = hour;
            this.minute = minute;
        }

        /**
         * Null for an empty text or one that is not a DateTimeResult's JSON, such as a value the
         * user typed by hand.
         */
        public static DateTimeResult fromJson(String json) {
            if (Util.isEmpty(json)) return null;
            try {
                return JsonSerializer.getInstance().fromJson(json, DateTimeResult.class);
            } catch (JsonParseException e) {
                return null;
            }
        }
    }

    /**
     * Blocks until both dialogs are answered, so it must not run on the main thread. The dialogs
     * start at initial, or at the current date and time when initial is null.
     */
    public static DateTimeResult pickDateTime(final Activity activity, final String title, DateTimeResult initial) {
        final DateTimeResult start = initial != null ? initial : now();
        final AtomicReference<DateTimeResult> result = new AtomicReference<>();
        final CountDownLatch answered = new CountDownLatch(1);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showDatePicker(activity, title, start, result, answered);
            }
        });
        try {
            answered.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
        return result.get();
    }

    private static void showDatePicker(final Activity activity, final String title, final DateTimeResult start, final AtomicReference<DateTimeResult> result, final CountDownLatch answered) {
        final boolean[] dateSet = {false};
        // DatePickerDialog counts months from 0.
        DatePickerDialog dateDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                dateSet[0] = true;
                showTimePicker(activity, title, new DateTimeResult(year, month + 1, dayOfMonth, start.hour, start.minute), result, answered);
            }
        }, start.year, start.month - 1, start.day);
        dateDialog.setTitle(title);
        // The date is set before the dialog is dismissed; any other way of closing it cancels.
        dateDialog.setOnDismissListener(dialog -> {
            if (!dateSet[0]) answered.countDown();
        });
        dateDialog.show();
    }

    private static void showTimePicker(Activity activity, String title, final DateTimeResult date, final AtomicReference<DateTimeResult> result, final CountDownLatch answered) {
        TimePickerDialog timeDialog = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                result.set(new DateTimeResult(date.year, date.month, date.day, hourOfDay, minute));
            }
        }, date.hour, date.minute, DateFormat.is24HourFormat(activity));
        timeDialog.setTitle(title);
        timeDialog.setOnDismissListener(dialog -> answered.countDown());
        timeDialog.show();
    }

    private static DateTimeResult now() {
        Calendar calendar = Calendar.getInstance();
        return new DateTimeResult(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
    }
}

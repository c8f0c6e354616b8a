/*
 * Turns a stored date into a localized relative time phrase, such as a count of days ago or a
 * finishes-in text for an item status, and offers static helpers for date formatting and today or
 * tomorrow checks. An instance keeps the date and a Context. Each getTime call builds a DateResult
 * that picks the largest unit with a nonzero count. localizedDate then joins the lead-in or ago
 * words, the count, the unit from localizedUnits and the plural suffix from unitsSingularOrPlural,
 * ordered by the default locale's language.
 */
package com.quanerex.util;

import android.content.Context;

import com.quanerex.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.springframework.util.StringUtils;

public class DateUtils {

    private Date d;
    private Context context;

    private static final long ONE_SECOND = 1000;
    private static final long ONE_MINUTE = ONE_SECOND*60;
    private static final long ONE_HOUR = ONE_MINUTE*60;
    private static final long ONE_DAY = ONE_HOUR*24;
    /**
     * A month is taken as a fixed 30 days, so 31 days already count as one month.
     */
    private static final long ONE_MONTH = ONE_DAY*30;

    private enum DateFrame {
        FRAME_MONTHS,
        FRAME_DAYS,
        FRAME_HOURS,
        FRAME_MINUTES,
        FRAME_SECONDS
    }

    /**
     * Ordered from largest to smallest and in the same order as DateFrame, because DateResult uses
     * one index for both arrays.
     */
    private static final Long DURATION[] = {
        (long) ONE_MONTH,
        (long) ONE_DAY,
        (long) ONE_HOUR,
        (long) ONE_MINUTE,
        (long) ONE_SECOND
    };

    private static class DateResult {

        /**
         * Kept when the distance is under one second, so the phrase then shows 0 with the seconds
         * unit, since interval stays at 0.
         */
        public DateFrame frame = DateFrame.FRAME_SECONDS;
        public long interval;

        public DateResult(Date date) {
            // The absolute distance treats past and future dates alike. The first unit with a
            // nonzero quotient wins and the count is truncated, e.g. 90,000,000 ms is 0 months but
            // 1 day, giving FRAME_DAYS with interval 1.
            long d = Math.abs(new Date().getTime()- date.getTime() );

            for (int i=0;i<DURATION.length;i++) {
                long temp = d / DURATION[i];
                if (temp > 0) {
                    frame = DateFrame.values()[i];
                    interval = temp;
                    break;
                }
            }
        }

        public DateFrame getFrame() {
            return frame;
        }

        public long getInterval() {
            return interval;
        }
    }

    /**
     * Constructor
     * 
     * @param date
     * @param context
     */
    public DateUtils(final Date date, final Context context) {
        d = date;
        this.context = context;
    }

    /**
     * localizedUnits
     * 
     * @param result
     * @return String
     */
    private String localizedUnits(final DateResult result) {
        // Returns the singular unit name; unitsSingularOrPlural adds any plural suffix.
        String res = null;
        if (result.getFrame() == DateFrame.FRAME_MONTHS) {
            res = context.getString(R.string.reply_a_question_date_format_units_month);
        }
        else if (result.getFrame() == DateFrame.FRAME_DAYS) {
            res = context.getString(R.string.reply_a_question_date_format_units_day);
        }
        else if (result.getFrame() == DateFrame.FRAME_HOURS) {
            res = context.getString(R.string.reply_a_question_date_format_units_hour);
        }
        else if (result.getFrame() == DateFrame.FRAME_MINUTES) {
            res = context.getString(R.string.reply_a_question_date_format_units_minute);
        }
        else if (result.getFrame() == DateFrame.FRAME_SECONDS) {
            res = context.getString(R.string.reply_a_question_date_format_units_second);
        }
        return res;
    }

    /**
     * unitsSingularOrPlural
     * 
     * @param result
     * @return String
     */
    private String unitsSingularOrPlural(final DateResult result) {
        final long interval = result.getInterval();
        String res = "";

        // Counts of 0 and 1 stay singular. Above 1, Spanish and Portuguese months take "es" and
        // every other case takes "s", e.g. 3 months in English get "s" after the unit.
        if (interval > 1) {
            final String lang = Locale.getDefault().getLanguage();

            if (("es".equals(lang) || "pt".equals(lang)) && result.getFrame() == DateFrame.FRAME_MONTHS) {
                res = (interval > 1) ? "es" : "";
            } else {
                res = (interval > 1) ? "s" : "";
            }
        }
        return res;
    }

    /**
     * localizedDate
     * 
     * @param result
     * @return String
     */
    private String localizedDate(final DateResult result) {
        final StringBuilder s = new StringBuilder();
        final String lang = Locale.getDefault().getLanguage();

        // Spanish puts the ago word before the number, English and Portuguese put it after; other
        // languages get no ago word at all.
        if ("es".equals(lang)) {
            s.append(context.getString(R.string.reply_a_question_date_format_ago)).append(" ");
        }
        s.append(Long.toString(result.getInterval())).append(" ");
        s.append(localizedUnits(result));
        s.append(unitsSingularOrPlural(result));

        if ("en".equals(lang) || "pt".equals(lang)) {
            s.append(" ").append(context.getString(R.string.reply_a_question_date_format_ago));
        }

        // Capitalizes the first letter of whichever word starts the phrase.
        return StringUtils.capitalize(s.toString());
    }


    /**
     * Gets the item ending date
     * 
     * @param String status
     * @return String
     */
    private String localizedDate(final DateResult result, final String status) {
        final StringBuilder s = new StringBuilder();
        final String lang = Locale.getDefault().getLanguage();

        // Unknown or null statuses fall back to the finishes-in text. Only closed items get the
        // ago word, before the number in Spanish and after it in English; Portuguese gets none
        // here.
        if ("active".equals(status) || "paused".equals(status)) {
            s.append(context.getString(R.string.item_info_stoptime_status_finishes_in));
        } else if ("closed".equals(status)) {
            s.append(context.getString(R.string.item_info_stoptime_status_finished));
        } else if ("not_yet_active".equals(status)) {
            s.append(context.getString(R.string.item_info_stoptime_status_starts_in));
        } else {
            s.append(context.getString(R.string.item_info_stoptime_status_finishes_in));
        }
        if ("es".equals(lang) && "closed".equals(status)) {
            s.append(" ").append(context.getString(R.string.reply_a_question_date_format_ago));
        }
        s.append(" ").append(Long.toString(result.getInterval()));
        s.append(" ").append(localizedUnits(result));
        s.append(unitsSingularOrPlural(result));

        if ("en".equals(lang) && "closed".equals(status)) {
            s.append(" ").append(context.getString(R.string.reply_a_question_date_format_ago));
        }

        return s.toString();
    }

    /**
     * Returns a localized description of time
     * 
     * @return String
     */
    public String getTime() {
        return localizedDate(new DateResult(d));
    }

    /**
     * Returns a localized description of time with the given status
     * 
     * @param String
     *            status
     * @return String
     */
    public String getTime(final String status) {
        return localizedDate(new DateResult(d), status);
    }

    /**
     * This utility method is used for getting a user friendly date format
     * 
     * @param Date
     * @return String
     */
    public static String formatDefaultDate(final Date endDate) {
        // Creates a new formatter on each call; month abbreviations follow the default locale.
        final SimpleDateFormat sdf = new SimpleDateFormat("dd/MMM/yyyy");
        return sdf.format(endDate);
    }

    /**
     * Checks if date is today
     * 
     * @param Date date
     * @return boolean
     */
    public static boolean isDateToday(final Date date) {
        // Today.
        final Calendar today = Calendar.getInstance();
        today.setTime(new Date(System.currentTimeMillis()));

        // Date
        final Calendar calendarDate = Calendar.getInstance();
        calendarDate.setTime(date);

        // Both calendars use the default time zone, so "today" means the local calendar day.
        return (calendarDate.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && calendarDate.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * Checks if date is tomorrow
     * 
     * @param Date date
     * @return boolean
     */

    public static boolean isDateTomorrow(final Date date) {
        // Tomorrow.
        final Calendar tomorrow = Calendar.getInstance();
        tomorrow.setTime(new Date(System.currentTimeMillis()));
        // Calendar.add carries into the year, so on the last day of a year tomorrow has the next
        // year and day 1; this is why YEAR is compared as well.
        tomorrow.add(Calendar.DAY_OF_YEAR, 1);

        // Date
        final Calendar calendarDate = Calendar.getInstance();
        calendarDate.setTime(date);

        return (calendarDate.get(Calendar.YEAR) == tomorrow.get(Calendar.YEAR)
                && calendarDate.get(Calendar.DAY_OF_YEAR) == tomorrow.get(Calendar.DAY_OF_YEAR));
    }
}

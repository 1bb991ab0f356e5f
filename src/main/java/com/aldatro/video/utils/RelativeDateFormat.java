/*
 * Formats a Date as Chinese relative text. The time carries a period-of-day word and is prefixed
 * by 昨天, 前天, a weekday or the month-day, depending on how far back the date is; the year appears
 * only for other years. SimpleDateFormat first renders year, month-day and time joined by spaces.
 * format splits that on spaces, rebuilds it, and passes the result through the wrapper format.
 */
package com.aldatro.video.utils;

import androidx.annotation.NonNull;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RelativeDateFormat extends SimpleDateFormat {

    private static Locale LOCALE = Locale.CHINA;
    //中文周数，周日为开头
    private static String[] WEEK_NAMES = new String[]{"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    //中文时段，中午单独处理，其余按每6小时划分
    private static String[] PERIOD_NAMES = new String[]{"中午", "凌晨", "早上", "下午", "晚上"};
    private String wrapperFormat = "%s";

    public RelativeDateFormat() {
        this("%s", "yyyy年", "M月d日", "HH:mm");
    }

    public RelativeDateFormat(String wrapper) {
        this();
        wrapperFormat = wrapper;
    }

    public RelativeDateFormat(String yearFormat, String monthFormat, String timeFormat) {
        // The parts are joined with single spaces, which format later splits on, so no part
        // pattern may contain a space or t[0..2] would shift.
        super(String.format(LOCALE, "%s %s %s", yearFormat, monthFormat, timeFormat), LOCALE);
    }

    public RelativeDateFormat(String wrapper, String yearFormat, String monthFormat, String timeFormat) {
        this(yearFormat, monthFormat, timeFormat);
        wrapperFormat = wrapper;
    }

    @Override
    public StringBuffer format(@NonNull Date date, @NonNull StringBuffer toAppendTo, @NonNull FieldPosition fieldPosition) {
        super.format(date, toAppendTo, fieldPosition);
        // calendar is the inherited field that super.format has just set to date.
        Calendar cal = calendar;
        Calendar now = Calendar.getInstance();
        int period = cal.get(Calendar.HOUR_OF_DAY);
        String[] t = toAppendTo.toString().split(" ");
        // Hour 12 gets its own noon word; otherwise hour/6+1 picks the period: 0–5 gives 凌晨, 6–11
        // 早上, 13–17 下午, 18–23 晚上. So 14:30 becomes "下午 14:30".
        String timeText = (period == 12 ? PERIOD_NAMES[0] : PERIOD_NAMES[period / 6 + 1]) + " " + t[2];
        String dayTimeText = t[1] + " " + timeText;
        String fullText = t[0] + dayTimeText;
        toAppendTo.delete(0, toAppendTo.length());
        if (now.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
            if (now.get(Calendar.MONTH) == cal.get(Calendar.MONTH)) {
                // Only days within the same calendar month are compared, so the last day of the
                // previous month shows its month-day rather than 昨天. Future dates give a negative
                // difference and fall to the default branch.
                switch (now.get(Calendar.DAY_OF_MONTH) - cal.get(Calendar.DAY_OF_MONTH)) {
                    case 0:
                        // date is today
                        toAppendTo.append(timeText);
                        break;
                    case 1:
                        // date is yesterday
                        toAppendTo.append("昨天 ").append(timeText);
                        break;
                    case 2:
                        // date is the day before yesterday
                        toAppendTo.append("前天 ").append(timeText);
                        break;
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                        // date is 3 to 6 days ago
                        if (cal.get(Calendar.WEEK_OF_MONTH) == now.get(Calendar.WEEK_OF_MONTH)) {
                            // the date is in same week
                            if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                                toAppendTo.append(dayTimeText);
                            } else {
                                // Sunday is DAY_OF_WEEK 1, which maps to index 0 of WEEK_NAMES.
                                toAppendTo.append(WEEK_NAMES[cal.get(Calendar.DAY_OF_WEEK) - 1])
                                        .append(' ').append(timeText);
                            }
                        } else {
                            toAppendTo.append(dayTimeText);
                        }
                        break;
                    default:
                        toAppendTo.append(dayTimeText);
                        break;
                }
            } else {
                toAppendTo.append(dayTimeText);
            }
        } else {
            toAppendTo.append(fullText);
        }
        // Replaces the buffer with the wrapped text: the wrapper's output is appended, then the
        // first len characters are deleted. With "%s" the text is unchanged.
        int len = toAppendTo.length();
        toAppendTo.append(String.format(LOCALE, wrapperFormat, toAppendTo.toString()));
        toAppendTo.delete(0, len);
        return toAppendTo;
    }

}

/*
 * Formats millisecond durations and timestamps into display strings. The duration methods split
 * the input into hours, minutes, seconds and a fraction using integer division, then append
 * zero-padded pieces to a builder. formatRelativeTime picks a wording by comparing a timestamp
 * with the current date, through isSameYear, isSameDay, isYesterday and isSameWeek. Each of those
 * helpers reads the device clock at call time.
 */
package com.aldatro.video.utils;

import com.base.basetoolutilsmodule.log.LogUtils;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeFormatUtils {
    private static final String TAG = "";

    /**
     * Builds the text "s.cc" and parses it, dropping the minutes, so only the seconds within the
     * current minute survive. For example, 1,234 ms gives s=1 and ms=234, text "1.23" and 1.23f.
     * 65,050 ms gives m=1, s=5 and ms=50, text "5.05". A null time throws on unboxing.
     */
    public static float toSecondsFloat(Long time) {
        // 分钟
        Long m = time / (60 * 1000);
        Long s = (time - m * 60 * 1000) / 1000;
        // 毫秒
        Long ms = time - m * 60 * 1000 - s * 1000;
        StringBuilder sb = new StringBuilder();
        if (s > 0) {
            sb.append(s).append(".");
        } else {
            sb.append("0.");
        }
        if (ms > 0) {
            if (ms < 100) {
                sb.append("0");
            }
            sb.append(ms / 10);
        } else {
            sb.append("0");
        }
        // Returned only when parsing the built text fails.
        float seconds = 0.2f;
        try {
            seconds = Float.valueOf(sb.toString());
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
        return seconds;
    }

    /**
     * Shows m:ss with unpadded minutes: 125,000 ms gives "2:05" and 59,999 ms gives "0:59".
     * Seconds are truncated, not rounded.
     */
    public static String formatClock(Long time) {
        StringBuilder sb = new StringBuilder();
        // 分钟
        Long m = time / (60 * 1000);
        Long s = (time - m * 60 * 1000) / 1000;
        if (m > 0) {
            if (m < 10) {
                sb.append(m).append(":");
            } else {
                sb.append(m).append(":");
            }
        } else {
            sb.append("0:");
        }
        if (s > 0) {
            if (s < 10) {
                sb.append("0").append(s);
            } else {
                sb.append(s);
            }
        } else {
            sb.append("00");
        }
        return sb.toString();
    }

    public static String formatElapsed(long time) {
        Long s;
        StringBuilder sb = new StringBuilder();
        // Up to and including one minute, the text begins with the seconds, a dot and the tenths
        // digit: 12,345 ms gives "12.3", and exactly 60,000 ms gives "60.0".
        if (time <= 60 * 1000) {
            sb.append(time / 1000).append(".").append((int) (time % 1000 / 100)).append("");
        } else {
            // 分钟
            Long m = time / (60 * 1000);
            s = (time - m * 60 * 1000) / 1000;

            if (m < 10) {
                sb.append(m).append(":");
            } else {
                sb.append(m).append(":");
            }
            if (s > 0) {
                if (s < 10) {
                    sb.append("0").append(s);
                } else {
                    sb.append(s);
                }
            } else {
                sb.append("00.");
            }

        }
        return sb.toString();
    }

    /**
     * Formats ss.cc, padding seconds below 10 to two digits: 5,678 ms gives "05.67" and 12,005 ms
     * gives "12.00". Seconds are not reduced modulo 60, so 75,000 ms gives "75.00".
     */
    public static String formatSecondsTenths(Long time) {
        // 秒
        Long s = time / 1000;
        StringBuffer sb = new StringBuffer();

        if (s > 0) {
            if (s < 10) {
                sb.append("0");
                sb.append(s);
                sb.append(".");
            } else {
                sb.append(s);
                sb.append(".");
            }

        } else {
            sb.append("00.");
        }
        // 毫秒
        time = time - 1000 * s;
        // Pads hundredths below 10 so that, for example, 5 ms left over becomes "00" rather than
        // "0".
        if (time < 100) {
            sb.append("0");
        }
        sb.append(time / 10);

        return sb.toString();
    }

    /**
     * Chooses the layout by magnitude: h:mm:ss when there are hours, mm:ss when there are minutes,
     * and otherwise just the seconds count. 3,725,000 ms gives h=1, m=2, s=5 and "1:02:05".
     * 125,000 ms gives "02:05".
     */
    public static String formatAdaptive(Long time) {
        // 小时
        long h = time / (1000 * 60 * 60);
        // 分钟
        Long m = (time - h * 60 * 60 * 1000) / (60 * 1000);
        Long s = (time - h * 60 * 60 * 1000 - m * 60 * 1000) / 1000;
        StringBuilder sb = new StringBuilder();
        if (h > 0) {
            sb.append(h).append(":");
            if (m > 0) {
                if (m < 10) {
                    sb.append("0").append(m).append(":");
                } else {
                    sb.append(m).append(":");
                }
            } else {
                sb.append("00:");
            }
            if (s > 0) {
                if (s < 10) {
                    sb.append("0").append(s);
                } else {
                    sb.append(s);
                }
            } else {
                sb.append("00");
            }
        } else {
            if (m > 0) {
                if (m < 10) {
                    sb.append("0").append(m).append(":");
                } else {
                    sb.append(m).append(":");
                }
                if (s > 0) {
                    if (s < 10) {
                        sb.append("0").append(s);
                    } else {
                        sb.append(s);
                    }
                } else {
                    sb.append("00");
                }
            } else {
                sb.append(s).append("");
            }
        }

        return sb.toString();
    }

    /**
     * Same as formatClock, but minutes are padded to two digits: 65,000 ms gives "01:05" and 0
     * gives "00:00".
     */
    public static String formatClockPadded(Long time) {
        StringBuilder sb = new StringBuilder();
        // 分钟
        Long m = time / (60 * 1000);
        Long s = (time - m * 60 * 1000) / 1000;
        if (m > 0) {
            if (m < 10) {
                sb.append("0").append(m).append(":");
            } else {
                sb.append(m).append(":");
            }
        } else {
            sb.append("00:");
        }
        if (s > 0) {
            if (s < 10) {
                sb.append("0").append(s);
            } else {
                sb.append(s);
            }
        } else {
            sb.append("00");
        }
        return sb.toString();
    }

    /**
     * Chooses a wording by age. A time outside the current year gets the full yyyy-MM-dd HH:mm
     * date. A time from today within the last minute or so gets a fixed text, and one under an
     * hour old gets the minute count. Older times from today, yesterday, this week and earlier
     * this year go through the date formatters built here.
     */
    public static String formatRelativeTime(long time) {
        Date day = new Date();
        day.setTime(time);
        //判断是不是今年
        if (TimeFormatUtils.isSameYear(day)) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("", Locale.CHINA);
            //判断是不是今天
            if (isSameDay(day)) {
                // minutesSince truncates, so 119 seconds ago gives 1 and takes the fixed text. A
                // future timestamp gives zero or a negative value and takes the same branch.
                int min = minutesSince(time);
                //判断是不是一小时内
                if (min < 60) {
                    if (min <= 1) {
                        return "\u521a\u521a";
                    } else {
                        return min + "";
                    }
                } else {
                    return simpleDateFormat.format(day);
                }
            } else if (TimeFormatUtils.isYesterday(day)) {
                return "" + simpleDateFormat.format(day);
            } else if (TimeFormatUtils.isSameWeek(day)) {
                String weeks = null;
                // Date.getDay returns 0 for Sunday through 6 for Saturday, in the default time
                // zone.
                if (day.getDay() == 1) {
                    weeks = "";
                }
                if (day.getDay() == 2) {
                    weeks = "";
                }
                if (day.getDay() == 3) {
                    weeks = "";
                }
                if (day.getDay() == 4) {
                    weeks = "";
                }
                if (day.getDay() == 5) {
                    weeks = "";
                }
                if (day.getDay() == 6) {
                    weeks = "";
                }
                if (day.getDay() == 0) {
                    weeks = "";
                }
                return weeks + " " + simpleDateFormat.format(day);
            } else {
                simpleDateFormat = new SimpleDateFormat("", Locale.CHINA);
                return simpleDateFormat.format(day);
            }
        } else {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
            return simpleDateFormat.format(day);
        }
    }

    /**
     * Calendar.add rolls over month and year boundaries, and a negative num moves the date back.
     */
    public static Date addDays(Date date, int num) {
        Calendar startTime = Calendar.getInstance();
        startTime.setTime(date);
        startTime.add(Calendar.DAY_OF_MONTH, num);
        return startTime.getTime();
    }

    /**
     * Two dates match when their text in the pattern is equal, so "yyyy-MM-dd" compares calendar
     * days in the default time zone.
     */
    private static boolean isSameFormat(Date date, String pattern) {
        Date now = new Date();
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        String nowText = format.format(now);
        String dateText = format.format(date);
        if (nowText.equals(dateText)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isSameDay(Date date2) {
        return isSameFormat(date2, "yyyy-MM-dd");
    }

    /**
     * Only times in the current year can match. Within that year, WEEK_OF_YEAR from the default
     * Calendar is compared, so the first day of the week follows the default locale.
     */
    public static boolean isSameWeek(Date date2) {
        boolean isSame = false;
        isSame = isSameYear(date2);
        if (isSame == true) {
            Calendar scalendar = Calendar.getInstance();
            scalendar.setTime(date2);
            int weekDay = scalendar.get(Calendar.WEEK_OF_YEAR);
            Date sDate = new Date();
            scalendar.setTime(sDate);
            int nowDay = scalendar.get(Calendar.WEEK_OF_YEAR);
            if (weekDay == nowDay) {
                isSame = true;
            } else {
                isSame = false;
            }
        }
        return isSame;
    }

    public static boolean isSameYear(Date date2) {

        return isSameFormat(date2, "yyyy");
    }

    /**
     * Moves the date forward one day and checks whether that lands on today, so a time from 23:59
     * yesterday qualifies.
     */
    public static boolean isYesterday(Date date) {
        Date yesterday = addDays(date, 1);
        return isSameDay(yesterday);
    }

    /**
     * Truncating division: 150,000 ms ago gives 2.
     */
    public static int minutesSince(long time) {
        long offset = System.currentTimeMillis() - time;
        return (int) (offset / (1000 * 60));
    }

    /**
     * Uses the default locale and time zone. If formatting throws, the error is logged and the
     * initial value of tsStr is returned.
     */
    public static String formatDateTime(long msTime) {
        Timestamp ts = new Timestamp(msTime);
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String tsStr = "";
        try {
            tsStr = dateFormat.format(ts);
        } catch (Exception e) {
            LogUtils.exception(TAG, e);
        }
        return tsStr;

    }

}

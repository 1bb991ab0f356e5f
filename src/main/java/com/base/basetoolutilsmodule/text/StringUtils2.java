package com.base.basetoolutilsmodule.text;

import java.io.File;
import java.util.regex.Pattern;

/**
 * String checks of the company modules. All of them accept null.
 */
public class StringUtils2 {

    private static final Pattern PHONE_NUMBER = Pattern.compile("^1\\d{10}$");

    /** Null or of length 0. */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    /** Holds at least one character that is not whitespace. */
    public static boolean hasText(CharSequence s) {
        return s != null && s.toString().trim().length() > 0;
    }

    public static boolean isNotBlank(CharSequence s) {
        return hasText(s);
    }

    /** Holds text, and not the word "null" that a concatenated null leaves behind. */
    public static boolean isValid(String s) {
        return hasText(s) && !"null".equalsIgnoreCase(s.trim());
    }

    /** Equal strings, or both null. */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isSame(String a, String b) {
        return isEqual(a, b);
    }

    public static boolean endsWith(String s, String suffix) {
        return s != null && suffix != null && s.endsWith(suffix);
    }

    /** s, or def when s is null or empty. */
    public static String orDefault(String s, String def) {
        return isEmpty(s) ? def : s;
    }

    public static String getOrDefault(String s, String def) {
        return orDefault(s, def);
    }

    public static String defaultIfEmpty(String s, String def) {
        return orDefault(s, def);
    }

    /** The first argument that is not null or empty, else "". */
    public static String firstNotEmpty(String... values) {
        if (values != null) {
            for (String value : values) {
                if (isNotEmpty(value)) {
                    return value;
                }
            }
        }
        return "";
    }

    /** The parts in order with separator between them; null parts are skipped. */
    public static String join(Object[] parts, String separator) {
        StringBuilder sb = new StringBuilder();
        if (parts != null) {
            for (Object part : parts) {
                if (part == null) {
                    continue;
                }
                if (sb.length() > 0 && separator != null) {
                    sb.append(separator);
                }
                sb.append(part);
            }
        }
        return sb.toString();
    }

    /** Text without the whitespace and blank lines around it. */
    public static String formatText(String s) {
        return s == null ? "" : s.trim();
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isPhoneNumber(String s) {
        return s != null && PHONE_NUMBER.matcher(s.trim()).matches();
    }

    public static boolean isFileExists(String path) {
        return isNotEmpty(path) && new File(path).exists();
    }

    /** A texture from the background pattern panel, which unpacks into a "..._textures" folder. */
    public static boolean isPatternFile(String path) {
        return isNotEmpty(path) && new File(path).getParent() != null
                && new File(path).getParentFile().getName().endsWith("_textures");
    }
}

/*
 * Produces the current time as a string, either through a date layout ranging from a two-digit
 * year up to seconds, or as epoch seconds or milliseconds.
 */
package io.gitee.tziye.enums;

import io.gitee.tziye.common.RenaiUtil;

import java.util.Date;

public enum TimePattern {
    // From year to second
    Y("yy"),
    YY("yyyy"),
    YM("yyMM"),
    YYM("yyyyMM"),
    YMD("yyMMdd"),
    YYMD("yyyyMMdd"),
    YMDH("yyMMddHH"),
    YYMDH("yyyyMMddHH"),
    YMDHM("yyMMddHHmm"),
    YYMDHM("yyyyMMddHHmm"),
    YMDHMS("yyMMddHHmmss"),
    YYMDHMS("yyyyMMddHHmmss"),
    // return time in seconds (10 digits)
    EPOCHS("EPOCH_S"),
    // return time in milliseconds (13 digits)
    EPOCHM("EPOCH_M");
    public final String pattern;

    public String format() {
        // The epoch markers are not date layouts, so they are checked before formatting; EPOCHS
        // divides milliseconds by 1000, e.g. 1700000000123 gives 1700000000.
        if (EPOCHS.pattern.equals(pattern)) {
            return String.valueOf(System.currentTimeMillis() / 1000);
        }
        if (EPOCHM.pattern.equals(pattern)) {
            return String.valueOf(System.currentTimeMillis());
        }
        return RenaiUtil.timeFormat(pattern, new Date());
    }

    private TimePattern(String pattern) {
        this.pattern = pattern;
    }
}

/*
 * Turns an OffsetDateTime into a Date by formatting it as seconds-precision text with its offset,
 * then parsing that text back. The instant is kept and fractions of a second are dropped.
 */
package com.huawei.coral.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.format.DateTimeFormatter;

/**
 * 将OffsetDateTime按秒精度转换为Date.
 */
public class OffsetDateTimeConverter implements Converter<OffsetDateTime, Date> {
    private static final String DATE_TIME_SECOND_STRING = "yyyy-MM-dd HH:mm:ssXXX";

    @Override
    public Date convert(OffsetDateTime source) throws ParseException {
        DateTimeFormatter dateTimeFormatter = DateTimeFormatter.ofPattern(DATE_TIME_SECOND_STRING);
        String result = dateTimeFormatter.format(source);
        // A new SimpleDateFormat is made on each call; its XXX reads back the offset text, such as
        // +08:00, that the formatter wrote.
        SimpleDateFormat sf = new SimpleDateFormat(DATE_TIME_SECOND_STRING);
        return sf.parse(result);
    }

    @Override
    public Class getSourceType() {
        return OffsetDateTime.class;
    }

    @Override
    public Class getTargetType() {
        return Date.class;
    }
}

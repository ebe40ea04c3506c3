package com.huawei.coral.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.jupiter.api.Test;
import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.ZoneOffset;

/**
 * OffsetDateTimeConverter测试.
 */
class OffsetDateTimeConverterTest {
    @Test
    void convertsToDateWithSameWallClockAtSeconds() throws Exception {
        Converter<OffsetDateTime, Date> converter = new OffsetDateTimeConverter();
        OffsetDateTime source = OffsetDateTime.of(2024, 5, 6, 7, 8, 9, 123456789, ZoneOffset.ofHours(3));

        // 期望值按JVM默认时区构造
        assertEquals(new GregorianCalendar(2024, 4, 6, 7, 8, 9).getTime(), converter.convert(source));
        assertEquals(OffsetDateTime.class, converter.getSourceType());
        assertEquals(Date.class, converter.getTargetType());
    }
}

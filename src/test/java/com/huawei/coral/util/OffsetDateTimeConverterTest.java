/*
 * Checks that the converter gives the Date of the same instant as an OffsetDateTime and reports
 * its two types.
 */
package com.huawei.coral.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;

import org.junit.jupiter.api.Test;
import org.threeten.bp.OffsetDateTime;
import org.threeten.bp.ZoneOffset;

/**
 * OffsetDateTimeConverter测试.
 */
class OffsetDateTimeConverterTest {
    @Test
    void convertsToDateOfSameInstantAtSeconds() throws Exception {
        Converter<OffsetDateTime, Date> converter = new OffsetDateTimeConverter();
        OffsetDateTime source = OffsetDateTime.of(2024, 5, 6, 7, 8, 9, 123456789, ZoneOffset.ofHours(3));
        OffsetDateTime utc = source.withOffsetSameInstant(ZoneOffset.UTC);

        // Expected values keep whole seconds only, so the 123456789 nanoseconds are dropped; the
        // UTC copy gives the same result.
        assertEquals(new Date(source.toEpochSecond() * 1000), converter.convert(source));
        assertEquals(new Date(utc.toEpochSecond() * 1000), converter.convert(utc));
        assertEquals(OffsetDateTime.class, converter.getSourceType());
        assertEquals(Date.class, converter.getTargetType());
    }
}

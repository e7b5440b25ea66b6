/*
 * Checks that PPInputStream drops the text before the first tag in all three read forms:
 * readAllBytes, read(byte[]) and read(byte[], int, int). Each form reads its own fresh stream over
 * ASCII bytes.
 */
package com.norbevia.ccs.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** A PowerPlay answer may start with text before its XML. */
class PPInputStreamTest
{
    static PPInputStream stream(String text)
    {
        return new PPInputStream("report", 1000, new ByteArrayInputStream(text.getBytes(StandardCharsets.US_ASCII)));
    }

    @Test
    void blockReadsSkipTheBytesBeforeTheFirstTag() throws Exception
    {
        assertEquals("<crosstab/>", new String(stream("PowerPlay\r\n<crosstab/>").readAllBytes(), StandardCharsets.US_ASCII));

        byte[] buffer = new byte[64];
        int n = stream("PowerPlay\r\n<crosstab/>").read(buffer);
        assertEquals("<crosstab/>", new String(buffer, 0, n, StandardCharsets.US_ASCII));
        // The kept bytes land from buffer[5] on, and n counts only them: 11 for "<crosstab/>".
        n = stream("PowerPlay\r\n<crosstab/>").read(buffer, 5, 40);
        assertEquals("<crosstab/>", new String(buffer, 5, n, StandardCharsets.US_ASCII));
    }
}

/*
 * Checks FileContentUtil's suffix rule and how it picks a file name from content. A name whose
 * suffix passes validateSuffix is kept; otherwise an extension detected from the bytes is
 * appended. Content it does not recognise leaves the name as it is.
 */
package com.garneno.yvan.oss.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class FileContentUtilTest {

    private static final byte[] PDF = "%PDF-1.4\n%test document of more than thirty-two bytes\n".getBytes(StandardCharsets.US_ASCII);

    @Test
    void validateSuffixTakesLettersAndDigitsButNotDigitsAlone() {
        assertTrue(FileContentUtil.validateSuffix("mp3"));
        // A suffix of digits alone, or one containing a dot, fails.
        assertFalse(FileContentUtil.validateSuffix("12"));
        assertFalse(FileContentUtil.validateSuffix("tar.gz"));
    }

    @Test
    void nameWithoutAValidSuffixGetsTheOneOfItsContent() throws Exception {
        BufferedInputStream pdf = new BufferedInputStream(new ByteArrayInputStream(PDF));
        assertEquals("report.pdf", FileContentUtil.getFileNameByBinaryContent(pdf, "report"));
        // Detection must leave the stream at its start, so every byte can still be read
        // afterwards.
        assertArrayEquals(PDF, pdf.readAllBytes());
        // "12" is not a valid suffix, so .pdf is appended after it; "txt" is valid, so report.txt
        // is kept even though the bytes are a PDF.
        assertEquals("report.12.pdf", FileContentUtil.getFileNameByBinaryContent(new BufferedInputStream(new ByteArrayInputStream(PDF)), "report.12"));
        assertEquals("report.txt", FileContentUtil.getFileNameByBinaryContent(new BufferedInputStream(new ByteArrayInputStream(PDF)), "report.txt"));
        assertEquals("notes", FileContentUtil.getFileNameByBinaryContent(new BufferedInputStream(new ByteArrayInputStream(new byte[40])), "notes"));
    }
}

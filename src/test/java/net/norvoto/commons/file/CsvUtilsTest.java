package net.norvoto.commons.file;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The CSV import reads a file as FileUtils detects it: charset, field separator, header row.
 */
class CsvUtilsTest {

    private static final List<Character> SEPARATORS = Arrays.asList(';', ',', '\t', '|');

    @TempDir
    Path tmp;

    private String write(String name, String text, String charset) throws IOException {
        Path p = tmp.resolve(name);
        Files.write(p, text.getBytes(Charset.forName(charset)));
        return p.toString();
    }

    @Test
    void utf8FileIsDetectedWithSeparatorAndHeader() throws IOException {
        String text = "Név;Város;Összeg\nTűzoltó Kft.;Győr;1200\nŐsz Ödön;Pécs;3400\nKovács Éva;Szeged;560\n";
        String path = write("utf8.csv", text, "UTF-8");
        String encoding = FileUtils.getFileEncoding(path);
        assertEquals("UTF-8", encoding);
        assertEquals(text, new String(Files.readAllBytes(Path.of(path)), encoding));
        assertEquals(';', FileUtils.getFileFieldSeparator(path, SEPARATORS, '|'));
        assertTrue(FileUtils.hasCsvHeader(path, ';'));
    }

    @Test
    void latin2FileIsNotTakenForUtf8() throws IOException {
        // The detector names a single-byte Latin charset for it; letters that Latin-2 shares with
        // Windows-1252 read back unchanged.
        String text = "Kovács Éva,Pécs,560\nÁron Béla,Sárvár,1200\nÖrs Pál,Eger,30\nJúlia,Zánka,45\n";
        String path = write("latin2.csv", text, "ISO-8859-2");
        String encoding = FileUtils.getFileEncoding(path);
        assertFalse("UTF-8".equals(encoding));
        assertEquals(text, new String(Files.readAllBytes(Path.of(path)), encoding));
        assertEquals(',', FileUtils.getFileFieldSeparator(path, SEPARATORS, ';'));
        assertFalse(FileUtils.hasCsvHeader(path, ','));
    }

    @Test
    void headerAndSeparatorRules() throws IOException {
        assertTrue(FileUtils.hasCsvHeader(write("h1.csv", "Date\tSum\nmonday\t5\n", "UTF-8"), '\t'));
        // A number or a date in the first row means it is data, and so does text over text.
        assertFalse(FileUtils.hasCsvHeader(write("h2.csv", "2026-01-02;Sum\n2026-01-03;5\n", "UTF-8"), ';'));
        assertFalse(FileUtils.hasCsvHeader(write("h3.csv", "7;Sum\n8;5\n", "UTF-8"), ';'));
        assertFalse(FileUtils.hasCsvHeader(write("h4.csv", "Name;City\nÉva;Pécs\n", "UTF-8"), ';'));
        // Rows with differing counts do not make a separator; the default comes back.
        assertEquals('|', FileUtils.getFileFieldSeparator(write("s.csv", "a;b\nc;d;e\nf\n", "UTF-8"), SEPARATORS, '|'));
        assertEquals('\t', FileUtils.getFileFieldSeparator(write("t.csv", "a,b\tc\nd\te\nf\tg\n", "UTF-8"), SEPARATORS, ';'));
    }
}

/*
 * Checks ParserTelegram's readers for the other kinds of answer. News rows go into fixed columns,
 * and a file answer becomes a Bundle of its "|>" header plus the raw bytes after it. Also covered
 * are a page count without SIZE, the result code of a first line, text with its result line
 * removed, and alert rows grouped by code.
 */
package com.drateto.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import com.drateto.telegram.parser.ParserTelegram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** ParserTelegram's rules for news, file and result-code answers. */
@RunWith(RobolectricTestRunner.class)
public class ParserTelegramResponseTest {

    // ---------------------------------------------------------------- news

    @Test
    public void newsRowsKeepTheirOrderAndColumnsAndSkipTheHeader() {
        // The "#RESULT" header gives no row; each row is laid out as DATETIME, ID, CAT, CODE,
        // TITLE, SOURCE, whatever the field order on the line.
        String[][] news = ParserTelegram.parseNews(("#RESULT=000;COUNT=2\r\n"
                + "ID=N0002;DATETIME=20261214090000;CAT=TW;CODE=2317;TITLE=鴻海接單;SOURCE=日報\r\n"
                + "ID=N0001;DATETIME=20261214083000;CAT=TW;TITLE=大盤開高\r\n").getBytes(StandardCharsets.UTF_8));
        assertEquals(2, news.length);
        assertArrayEquals(new String[]{"20261214090000", "N0002", "TW", "2317", "鴻海接單", "日報"}, news[0]);
        // a missing field is empty, never null
        assertArrayEquals(new String[]{"20261214083000", "N0001", "TW", "", "大盤開高", ""}, news[1]);
    }

    // ---------------------------------------------------------------- files

    @Test
    public void newFileCarriesItsBytesAfterTheHeaderUntouched() throws Exception {
        // The content holds CR LF pairs, a zero and 0xFF, so only the first CR LF may end the
        // header and the rest must come back byte for byte.
        byte[] content = {'P', 'K', 3, 4, '\r', '\n', 0, (byte) 0xFF, '\r', '\n'};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write("|>STATUS=1|>VER=20261214080000|>NAME=pwdcenter.zip|>\r\n".getBytes(StandardCharsets.UTF_8));
        out.write(content);
        Bundle b = ParserTelegram.parseFileResponse(out.toByteArray());
        assertEquals(1, b.getByte("STATUS"));
        assertEquals("20261214080000", b.getString("VER"));
        assertEquals("pwdcenter.zip", b.getString("NAME"));
        // VERSION holds the text "VERSION=" followed by VER, as bytes.
        assertArrayEquals("VERSION=20261214080000".getBytes(StandardCharsets.UTF_8), b.getByteArray("VERSION"));
        assertArrayEquals(content, b.getByteArray("DATA"));
    }

    @Test
    public void currentOrMissingFileHasNoData() {
        // STATUS 0 carries no DATA.
        Bundle current = ParserTelegram.parseFileResponse("|>STATUS=0|>VER=20261214080000|>NAME=ELIST|>\r\n");
        assertEquals(0, current.getByte("STATUS"));
        assertNull(current.getByteArray("DATA"));
        // A header without STATUS reads as STATUS 2 with no DATA, as does a null answer.
        assertEquals(2, ParserTelegram.parseFileResponse("|>VER=1|>\r\nabc").getByte("STATUS"));
        assertNull(ParserTelegram.parseFileResponse("|>VER=1|>\r\nabc").getByteArray("DATA"));
        assertEquals(2, ParserTelegram.parseFileResponse((byte[]) null).getByte("STATUS"));
    }

    // ---------------------------------------------------------------- list pages

    @Test
    public void pageWithoutSizeCountsPagesByItsCount() {
        // With no SIZE the page count is TOTAL divided by COUNT: 40 over 2 gives 20.
        assertEquals(20, ParserTelegram.parse(ParserTelegram.ParserType.PAGE,
                "#COUNT=2;TOTAL=40;PAGE=0\nCODE=2330\nCODE=2317\n").totalPage);
    }

    // ---------------------------------------------------------------- result codes

    @Test
    public void resultCodeComesFromTheFirstLineInEitherForm() {
        // Only the first line counts, in "#" or "|>" form, with the value trimmed. A first line
        // starting with neither gives "", even with a RESULT key, and so does null.
        assertEquals("000", ParserTelegram.parseResultCode("#RESULT=000;COUNT=2\r\nCODE=2330\r\n"));
        assertEquals("005", ParserTelegram.parseResultCode("|>FUN=ALERTQUERY|>RESULT= 005 |>\r\n"));
        assertEquals("", ParserTelegram.parseResultCode("CODE=2330;RESULT=\r\n"));
        assertEquals("", ParserTelegram.parseResultCode("CODE=2330\r\n#RESULT=000\r\n"));
        assertEquals("", ParserTelegram.parseResultCode((String) null));
    }

    @Test
    public void textDropsOnlyTheResultHeaderLine() {
        // The first line is dropped only when it carries RESULT; "plain\ntext" comes back whole.
        assertEquals("line1\nline2", ParserTelegram.parseText("#RESULT=000\nline1\nline2".getBytes(StandardCharsets.UTF_8)));
        assertEquals("|>x\nline2", ParserTelegram.parseText("|>RESULT=000|>\n|>x\nline2".getBytes(StandardCharsets.UTF_8)));
        assertEquals("plain\ntext", ParserTelegram.parseText("plain\ntext".getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void alertStatusMapsResultCodesAndGroupsByCode() {
        com.drateto.variable.object.AlertData none = ParserTelegram.parseAlertStatus("#RESULT=005\r\n");
        // Code 005 maps to "255" with an empty message, and 000 maps to "200".
        assertEquals("255", none.code);
        assertEquals("", none.message);
        com.drateto.variable.object.AlertData data = ParserTelegram.parseAlertStatus(
                "#RESULT=000\r\nCODE=2330;TYPE=34;VALUE=0\r\nCODE=2317;TYPE=34;VALUE=1\r\nCODE=2330;TYPE=35;VALUE=\r\n");
        assertEquals("200", data.code);
        // The three rows hold two codes, so there are two groups, the first holding both 2330
        // rows.
        assertEquals(2, data.groups.size());
        assertEquals(2, data.groups.get(0).size());
        assertEquals("0", data.groups.get(0).get(1).value);
        assertEquals(true, data.enabled);
        // Any other code gives a message naming it in brackets.
        assertEquals("alert query failed (099)", ParserTelegram.parseAlertStatus("#RESULT=099\r\n").message);
    }
}

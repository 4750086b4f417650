/*
 * Checks how ParserTelegram turns quote text into a ParseResult. The "#" header line gives totals,
 * pages, date, time and message. Each "KEY=value;..." line becomes an STKItem, whose change,
 * percent and flag are worked out from DEAL and YCLOSE unless sent. PUSH lines keep only their own
 * fields and turn a volume into a tick.
 */
package com.drateto.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drateto.telegram.parser.ParseResult;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.parser.ParserTelegram.ParserType;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.TickData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ParserTelegram's rules for quote answers: header and totals, items and their worked-out change, pushes. */
@RunWith(RobolectricTestRunner.class)
public class ParserTelegramQuoteTest {

    /**
     * Parses one QUERY line and returns its only item; a line that yields no item fails with
     * IndexOutOfBoundsException.
     */
    private static STKItem one(String line) {
        return ParserTelegram.parse(ParserType.QUERY, line).items.get(0);
    }

    // ---------------------------------------------------------------- header / totals

    @Test
    public void headerGivesTotalPagesDateTimeAndMessage() {
        ParseResult r = ParserTelegram.parse(ParserType.PAGE,
                "#TOTAL=45;SIZE=20;DATE=20261214;TIME=133000;MSG=盤後資料\r\nCODE=2330;NAME=台積電\r\nCODE=2317;NAME=鴻海\r\n");
        assertEquals(2, r.count);
        assertEquals(45, r.totalCount);
        // Pages are the total divided by SIZE, rounded up: 45 items at 20 a page give 3.
        assertEquals(3, r.totalPage);
        assertEquals("20261214", r.date);
        assertEquals("133000", r.time);
        assertEquals("盤後資料", r.message);
        assertEquals("2317", r.items.get(1).code);
    }

    @Test
    public void totalIsNeverBelowTheItemsReceivedAndBlankLinesAreSkipped() {
        // COUNT says 1 but two items arrive, so totalCount is raised to 2; the empty and all-space
        // lines give no items.
        ParseResult r = ParserTelegram.parse(ParserType.QUERY, "#COUNT=1\nCODE=2330\n\n  \nCODE=2317\n");
        assertEquals(2, r.count);
        assertEquals(2, r.totalCount);
        assertEquals(1, r.totalPage);
    }

    // ---------------------------------------------------------------- items

    @Test
    public void valueMayHoldAnEqualsSign() {
        // Only the first '=' splits key from value, so NAME=A=B keeps "A=B".
        assertEquals("A=B", one("CODE=X;NAME=A=B").name);
    }

    @Test
    public void riseIsSignedWithTheDealsDecimalsAndPercentOfYesterday() {
        STKItem item = one("CODE=2330;DEAL=605.00;YCLOSE=600.00");
        // 605.00 minus 600.00 is +5.00, and 5 of 600 is 0.833 percent, shown as +0.83; a rise sets
        // flag "+".
        assertEquals("+5.00", item.updnPrice);
        assertEquals("+0.83", item.range);
        assertEquals("+", item.upDnFlag);
    }

    @Test
    public void fallKeepsItsMinusAndFlag() {
        STKItem item = one("CODE=2317;DEAL=99.5;YCLOSE=100.00");
        // 99.5 minus 100.00 gives -0.50, which is also -0.50 percent of 100, so sign and flag are
        // "-".
        assertEquals("-0.50", item.updnPrice);
        assertEquals("-0.50", item.range);
        assertEquals("-", item.upDnFlag);
    }

    @Test
    public void dealAtALimitIsFlaggedUpOrDown() {
        // UP and DOWN are compared as numbers: DEAL 540.0 matches DOWN 540.00 and gives "D", and a
        // deal between the limits gives a blank.
        assertEquals("U", one("CODE=A;DEAL=660.00;YCLOSE=600.00;UP=660.00;DOWN=540.00").upDnFlag);
        assertEquals("D", one("CODE=A;DEAL=540.0;YCLOSE=600.00;UP=660.00;DOWN=540.00").upDnFlag);
        assertEquals(" ", one("CODE=A;DEAL=600.00;YCLOSE=600.00;UP=660.00;DOWN=540.00").upDnFlag);
    }

    @Test
    public void sentChangeIsKeptAndNoDealLeavesItUnset() {
        STKItem sent = one("CODE=A;DEAL=10;YCLOSE=9;UPDN=+0.99;RANGE=+11.00;FLAG=U");
        // Worked out, 10 against 9 would give +1 and +11.11 percent; the sent UPDN, RANGE and FLAG
        // win over that.
        assertEquals("+0.99", sent.updnPrice);
        assertEquals("+11.00", sent.range);
        assertEquals("U", sent.upDnFlag);
        // A DEAL of "--" means no trade, so nothing is worked out and all three stay null.
        STKItem noTrade = one("CODE=A;DEAL=--;YCLOSE=9");
        assertNull(noTrade.updnPrice);
        assertNull(noTrade.range);
        assertNull(noTrade.upDnFlag);
    }

    @Test
    public void fiveLevelsJoinInOrderWithGapsAndExtrasAndDateAreKept() {
        STKItem item = one("CODE=2330;B1=600;B3=598;BV1=12;S1=601;DATE=20261214;I_EPS=12.3;ERROR=");
        // Each side joins five levels with commas; levels not sent stay empty, and a side with no
        // level at all stays null.
        assertEquals("600,,598,,", item.bestBuyPrices);
        assertEquals("12,,,,", item.bestBuyVolumes);
        assertEquals("601,,,,", item.bestSellPrices);
        assertNull(item.bestSellVolumes);
        // Fields without a member of their own go to extras, while CODE does not; DATE 20261214
        // also gives month "12" and day "14".
        assertEquals("12.3", item.extras.getString("I_EPS"));
        assertFalse(item.extras.containsKey("CODE"));
        assertEquals("12", item.month);
        assertEquals("14", item.day);
    }

    @Test
    public void unknownCodeCarriesTheServersError() {
        STKItem item = one("CODE=NOSUCH;ERROR=NO_DATA");
        assertEquals("NOSUCH", item.code);
        assertEquals("NO_DATA", item.error);
    }

    // ---------------------------------------------------------------- push

    @Test
    public void pushHoldsOnlyTheChangedFieldsWithoutWorkingOutTheChange() {
        STKItem item = ParserTelegram.parse(ParserType.PUSH, "CODE=2330;DEAL=601.00;YCLOSE=600.00").items.get(0);
        assertEquals("601.00", item.deal);
        assertNull(item.name);
        assertNull(item.updnPrice);
        // pushFlags marks each field the line carried; BUY was not sent, so it reads false.
        assertTrue(item.pushFlags.getBoolean("DEAL"));
        assertFalse(item.pushFlags.getBoolean("BUY"));
    }

    @Test
    public void pushedVolumeBecomesOneTick() {
        STKItem item = ParserTelegram.parse(ParserType.PUSH,
                "CODE=2330;DEAL=601.00;BUY=600.00;SELL=601.00;VOL=1234.0;TVOL=3;TIME=093001;UPDN=+1.00").items.get(0);
        assertEquals(1, item.tickList.size());
        String[] tick = item.tickList.get(0);
        assertEquals("601.00", tick[TickData.PRICE]);
        assertEquals("600.00", tick[TickData.BUY]);
        assertEquals("601.00", tick[TickData.SELL]);
        // VOL 1234.0 becomes the tick's TOTAL_VOLUME without decimals, and TVOL 3 becomes its
        // VOLUME.
        assertEquals("1234", tick[TickData.TOTAL_VOLUME]);
        assertEquals("3", tick[TickData.VOLUME]);
        assertEquals("093001", tick[TickData.TIME]);
        assertEquals("+1.00", tick[TickData.CHANGE]);
        assertNull(item.oddLotTickList);
    }

    @Test
    public void oddLotPushGoesToTheOddLotTicksAndNoVolumeMeansNoTick() {
        // A code ending in ".OD" puts its tick in oddLotTickList instead of tickList.
        STKItem odd = ParserTelegram.parse(ParserType.PUSH, "CODE=2330.OD;DEAL=601;VOL=500").items.get(0);
        assertNull(odd.tickList);
        assertEquals(1, odd.oddLotTickList.size());
        // Without VOL no tick is made, so tickList and ticks both stay null.
        STKItem quoteOnly = ParserTelegram.parse(ParserType.PUSH, "CODE=2330;BUY=600").items.get(0);
        assertNull(quoteOnly.tickList);
        assertNull(quoteOnly.ticks);
    }
}

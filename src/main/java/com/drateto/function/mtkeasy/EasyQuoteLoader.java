package com.drateto.function.mtkeasy;

import android.content.Context;

import com.drateto.network.TelegramCallback;
import com.drateto.network.TelegramResponse;
import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.request.RequestBuilder;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.PropertyLoader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Fetches the quotes the easy pages list, from the quote service: the quotes of a list of codes
 * (QUERY), or one page of a market's items (PAGE). The lists of codes are read from the app
 * configuration (EASY_SELF_CODES, EASY_PRICE_INDEX_CODES, EASY_MARKET); items the server has no
 * data for are left out. The listener hears the items on the main thread.
 */
public final class EasyQuoteLoader {

    /** The quotes of a request, in the order the server gave them. */
    public interface Listener {
        void onQuotes(ArrayList<STKItem> items);
    }

    /** Codes of the self-chosen list when the app configuration names none. */
    public static final String DEFAULT_SELF_CODES = "2330,2317";
    /** Codes of the index list when the app configuration names none. */
    public static final String DEFAULT_INDEX_CODES = "POW00,OTC00";
    /** Market of the strong / weak grids when the app configuration names none. */
    public static final String DEFAULT_MARKET = "STK01";

    private EasyQuoteLoader() {
    }

    /** The configuration value of key, or def when it has none. */
    public static String config(Context context, String key, String def) {
        String value = PropertyLoader.loadConfig(context).getProperty(key);
        return value == null || value.trim().length() == 0 ? def : value.trim();
    }

    /**
     * The codes of the self-chosen list: the stocks of the custom group chosen last (kept under
     * "GID_account_server", stored by CustomListDb), else the configuration's EASY_SELF_CODES.
     */
    public static String selfCodes(Context context) {
        String gid = com.drateto.finance.sqlite.util.PreferenceStore.getString(context,
                "GID_" + com.drateto.variable.object.GlobalConfig.account + "_"
                        + com.drateto.variable.object.GlobalConfig.serverAddress);
        if (gid != null) {
            String[] codes = com.drateto.function.util.CustomListDb.getGroupCodes(context, gid);
            if (codes.length > 0) {
                return android.text.TextUtils.join(",", codes);
            }
        }
        return config(context, "EASY_SELF_CODES", DEFAULT_SELF_CODES);
    }

    /**
     * Asks for the quotes of comma-separated codes. Returns the request id, or a negative code
     * when the request could not be sent (no connection).
     */
    public static int loadCodes(String codes, final Listener listener) {
        if (codes == null || codes.trim().length() == 0) {
            return PublishTelegram.ERROR_EMPTY_REQUEST;
        }
        PublishTelegram publish = PublishTelegram.getInstance();
        String first = codes.split(",")[0].trim();
        return publish.send(publish.getServerName(first, true), RequestBuilder.getInstance().buildQuery(codes),
                callback(listener));
    }

    /** Asks for the first page (up to size items) of a market's items. */
    public static int loadMarket(String market, int size, final Listener listener) {
        PublishTelegram publish = PublishTelegram.getInstance();
        return publish.send(PublishTelegram.CHANNEL_QUERY,
                RequestBuilder.getInstance().buildPageQuery(market, null, 0, size), callback(listener));
    }

    /** The latest news (title and date of each), newest first. */
    public interface NewsListener {
        void onNews(ArrayList<StringPair> news);
    }

    /** Asks for the latest count news of a category (empty for every category). */
    public static int loadNews(String category, int count, final NewsListener listener) {
        return PublishTelegram.getInstance().send(PublishTelegram.CHANNEL_QUERY,
                RequestBuilder.getInstance().buildRequest(com.drateto.variable.object.GlobalConfig.account,
                        "NEWS", category, "", String.valueOf(count)),
                new TelegramCallback() {
                    @Override
                    public void onResponse(TelegramResponse response) {
                        if (response.resultCode != 0) {
                            return;
                        }
                        ArrayList<StringPair> news = new ArrayList<StringPair>();
                        for (String[] row : ParserTelegram.parseNews(response.content)) {
                            StringPair pair = new StringPair();
                            pair.first = row[4];
                            pair.second = row[0].length() >= 8 ? row[0].substring(0, 8) : row[0];
                            news.add(pair);
                        }
                        listener.onNews(news);
                    }
                });
    }

    private static TelegramCallback callback(final Listener listener) {
        return new TelegramCallback() {
            @Override
            public void onResponse(TelegramResponse response) {
                if (response.resultCode != 0) {
                    return;
                }
                listener.onQuotes(quotes(ParserTelegram.parse(ParserTelegram.ParserType.QUERY,
                        response.content).items));
            }
        };
    }

    /** The items that carry a quote (no ERROR). */
    static ArrayList<STKItem> quotes(ArrayList<STKItem> items) {
        ArrayList<STKItem> result = new ArrayList<STKItem>();
        for (STKItem item : items) {
            if (item != null && !item.hasError()) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * The items ordered by their change in percent: highest first for strongest, lowest first
     * otherwise. Items without a percent go last.
     */
    public static ArrayList<STKItem> sortByRange(ArrayList<STKItem> items, final boolean strongest) {
        ArrayList<STKItem> sorted = new ArrayList<STKItem>(items);
        Collections.sort(sorted, new Comparator<STKItem>() {
            @Override
            public int compare(STKItem a, STKItem b) {
                BigDecimal x = number(a.range);
                BigDecimal y = number(b.range);
                if (x == null || y == null) {
                    return x == null ? (y == null ? 0 : 1) : -1;
                }
                return strongest ? y.compareTo(x) : x.compareTo(y);
            }
        });
        return sorted;
    }

    /**
     * Each item's volume as a share of the largest volume among them, in tenths of a percent
     * (volumeRatio, "0" to "1000").
     */
    public static void fillVolumeRatio(ArrayList<STKItem> items) {
        BigDecimal max = BigDecimal.ZERO;
        for (STKItem item : items) {
            BigDecimal v = number(item.volume);
            if (v != null && v.compareTo(max) > 0) {
                max = v;
            }
        }
        for (STKItem item : items) {
            BigDecimal v = number(item.volume);
            if (v == null || max.signum() == 0) {
                item.volumeRatio = "0";
            } else {
                item.volumeRatio = String.valueOf(v.multiply(BigDecimal.valueOf(1000))
                        .divide(max, 0, java.math.RoundingMode.HALF_UP).intValue());
            }
        }
    }

    private static BigDecimal number(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new BigDecimal(text.trim().replace("+", "").replace("%", ""));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}

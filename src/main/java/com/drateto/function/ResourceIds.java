/*
 * Declares int constants whose values run consecutively from 0x7f0e0000 to 0x7f0e004b, one per
 * name, so all 76 are distinct.
 */
package com.drateto.function;

/**
 * Final, so it cannot be subclassed; it holds only static int constants read as ResourceIds.name.
 */
public final class ResourceIds {

    /**
     * First value; each following declaration adds one, so the last four hex digits give a
     * constant's position, counting from zero.
     */
    public static final int acc_message = 0x7f0e0000;

    public static final int behavior = 0x7f0e0001;

    public static final int chart_message = 0x7f0e0002;

    public static final int chart_message_cn = 0x7f0e0003;

    public static final int config = 0x7f0e0004;

    public static final int config_cn = 0x7f0e0005;

    public static final int message = 0x7f0e0006;

    public static final int message_cn = 0x7f0e0007;

    public static final int notify = 0x7f0e0008;

    public static final int price_regex_scale_stock = 0x7f0e0009;

    public static final int price_scale2_futures_options = 0x7f0e000a;

    public static final int price_scale2_stocks = 0x7f0e000b;

    public static final int price_scale_futures = 0x7f0e000c;

    public static final int price_scale_options = 0x7f0e000d;

    public static final int price_scale_stock = 0x7f0e000e;

    public static final int securities_code = 0x7f0e000f;

    public static final int tvruleauthorize = 0x7f0e0010;

    /**
     * The w names are ordered by their characters, not their numeric value, so w0, w10 and w10001
     * come before w1027.
     */
    public static final int w0 = 0x7f0e0011;

    public static final int w10 = 0x7f0e0012;

    public static final int w10001 = 0x7f0e0013;

    public static final int w10002 = 0x7f0e0014;

    public static final int w10003 = 0x7f0e0015;

    public static final int w10004 = 0x7f0e0016;

    public static final int w10005 = 0x7f0e0017;

    public static final int w1027 = 0x7f0e0018;

    public static final int w1260 = 0x7f0e0019;

    public static final int w1261 = 0x7f0e001a;

    public static final int w1262 = 0x7f0e001b;

    public static final int w1263 = 0x7f0e001c;

    public static final int w1264 = 0x7f0e001d;

    public static final int w1265 = 0x7f0e001e;

    public static final int w1266 = 0x7f0e001f;

    public static final int w1267 = 0x7f0e0020;

    public static final int w1268 = 0x7f0e0021;

    public static final int w1269 = 0x7f0e0022;

    public static final int w1270 = 0x7f0e0023;

    public static final int w1271 = 0x7f0e0024;

    public static final int w1272 = 0x7f0e0025;

    public static final int w1273 = 0x7f0e0026;

    public static final int w1274 = 0x7f0e0027;

    public static final int w1275 = 0x7f0e0028;

    public static final int w1276 = 0x7f0e0029;

    public static final int w1277 = 0x7f0e002a;

    public static final int w1278 = 0x7f0e002b;

    public static final int w1279 = 0x7f0e002c;

    /**
     * w128 takes 0x7f0e002d between w1279 (0x7f0e002c) and w1280 (0x7f0e002e) because "128" sorts
     * after "1279". Inserting a name while keeping the sequence would shift every later value.
     */
    public static final int w128 = 0x7f0e002d;

    public static final int w1280 = 0x7f0e002e;

    public static final int w1281 = 0x7f0e002f;

    public static final int w1282 = 0x7f0e0030;

    public static final int w1283 = 0x7f0e0031;

    public static final int w1284 = 0x7f0e0032;

    public static final int w1285 = 0x7f0e0033;

    public static final int w154 = 0x7f0e0034;

    public static final int w16 = 0x7f0e0035;

    public static final int w184 = 0x7f0e0036;

    public static final int w19 = 0x7f0e0037;

    public static final int w20 = 0x7f0e0038;

    public static final int w22 = 0x7f0e0039;

    public static final int w235 = 0x7f0e003a;

    /**
     * w3 follows w235 for the same reason: "3" sorts after "235".
     */
    public static final int w3 = 0x7f0e003b;

    public static final int w305 = 0x7f0e003c;

    public static final int w338 = 0x7f0e003d;

    public static final int w34 = 0x7f0e003e;

    public static final int w394 = 0x7f0e003f;

    public static final int w461 = 0x7f0e0040;

    public static final int w462 = 0x7f0e0041;

    public static final int w5 = 0x7f0e0042;

    public static final int w53 = 0x7f0e0043;

    public static final int w57 = 0x7f0e0044;

    public static final int w664 = 0x7f0e0045;

    public static final int w689 = 0x7f0e0046;

    public static final int w7 = 0x7f0e0047;

    public static final int w71 = 0x7f0e0048;

    public static final int w82 = 0x7f0e0049;

    public static final int w828 = 0x7f0e004a;

    /**
     * Last value; 0x4b is 75, so this is the 76th constant.
     */
    public static final int w908 = 0x7f0e004b;
}

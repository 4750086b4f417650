package com.drateto.variable.utility;

/** CacheUtility under the name the chart page's refresher uses. */
public class CacheUtil extends CacheUtility {
}

/*
 * Delivers either a raw reply tagged with bid and ac, or a parsed TelegramResult.
 */
package com.drateto.securities.object;

import com.drateto.securities.model.TelegramResult;

public interface ResultListener {

    void onReply(String bid, String ac, String data);

    void onTelegram(TelegramResult result);

}

package com.drateto.securities.accounts;

/**
 * A page that follows the reports the trade server pushes on its own (主動回報, ActiveMessage):
 * it hears each one as it arrives and acts on the ones meant for it.
 */
public interface IActiveMessage {

    /** What a pushed report is about. */
    enum ActiveType {
        ORDER, DEAL, NOTICE
    }

    /** A report arrived (message: the ActiveMessage). */
    void onActiveMessageReceived(ActiveType type, Object message);

    /** The page acts on the report: it shows the matching query page or opens the page of its market. */
    void handleActiveMessage(ActiveType type, Object message);
}

/*
 * Declares named int constants in a final class, with no behavior of its own. Each value is fixed
 * at class load, and callers refer to the constants only by name.
 */
package com.drateto.function;

public final class ConfigResourceIds {
    public static final int IsShowCharge = 2131034124;
    public static final int CustomNews = 2131034113;
    public static final int abc_config_actionMenuItemAllCaps = 2131034136;
    public static final int IsAlertEnableCN = 2131034115;
    public static final int IsIPSetting = 2131034119;
    /**
     * This one is a blank final assigned in the static block, so unlike the rest it is not a
     * compile-time constant. Other classes read it at run time instead of inlining it, and it
     * cannot be used as a switch case label.
     */
    public static final int SmartChooseStockShowImage;
    static {
                SmartChooseStockShowImage=2131034131;
    }
    public static final int IsShowRange = 2131034127;
    public static final int TelecomForceCell = 2131034132;
    public static final int abc_allow_stacked_button_bar = 2131034135;
    public static final int IsAddShortCut = 2131034114;
    public static final int TelecomForceWifi = 2131034133;
    public static final int abc_action_bar_embed_tabs = 2131034134;
    public static final int IsShowTradeRiskAgreement = 2131034128;
    public static final int IsIntoMenuDirect = 2131034120;
    public static final int mtrl_btn_textappearance_all_caps = 2131034139;
    public static final int IsUseCheckServerStatusMechanism = 2131034129;
    public static final int IsAlertEnableUS = 2131034118;
    public static final int IsOpenEditGroupName = 2131034123;
    public static final int IsAlertEnableHK = 2131034116;
    public static final int IsWSIPSetting   = 2131034130;
    public static final int showOnlyOnce = 2131034140;
    public static final int IsShowLayoutResponseDebug = 2131034126;
    public static final int CommunityShare = 2131034112;
    public static final int is_pad = 2131034138;
    public static final int IsAlertEnableOversea = 2131034117;

    public static final int IsNewSystemSetting = 2131034122;

    public static final int IsMTKWidget = 2131034121;
    public static final int encrypt = 2131034137;
    public static final int showScreenCaptureAlertDialog = 2131034141;

}

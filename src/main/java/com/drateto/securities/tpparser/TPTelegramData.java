package com.drateto.securities.tpparser;

/**
 * A trade-server (TP) answer as the trade screens use it: the codes and message of the answer,
 * the function it answers (funcID; parse_funcID the function the parser recognised), and what
 * the function's parser made of it: tp (the parsed object, e.g. AccountsObject or the field map),
 * and for file functions fileName and data.
 */
public class TPTelegramData {
    public int peterCode;
    public int gatewayCode;
    public int status;
    public String message = "";
    public String funcID = "";
    public String parse_funcID = "";
    public String checkCode;
    public String clientSendCheckCode;
    public String prodID;
    public boolean isAccountLogin;

    public Object tp;
    public String fileName;
    public byte[] data;
    public byte[] payload;
    public String content = "";
    /** The rows of a speed order account query (S3083 / S3086 / S3087), null for other answers. */
    public com.drateto.securities.tpparser.speedorder.WTMsgParserItem wTmsgParserItem;

    public boolean isSuccess() {
        return peterCode == 0 && gatewayCode == 0 && status == 0;
    }

    @Override
    public String toString() {
        return "TPTelegramData[" + funcID + " gc=" + gatewayCode + " pc=" + peterCode + " " + message + "]";
    }
}

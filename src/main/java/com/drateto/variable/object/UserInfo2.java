package com.drateto.variable.object;

/**
 * A forum user's profile as the forum server answers it (getUserInfoByToken).
 */
public class UserInfo2 {
    public String id = "";
    public String nickname = "";
    public String photoUrl = "";
    public String address = "";
    public String sex = "";
    public String about = "";
    public String creationDate = "";
    public String weibo = "";
    public String qq = "";
    public String birthday = "";
    public String mobile = "";
}

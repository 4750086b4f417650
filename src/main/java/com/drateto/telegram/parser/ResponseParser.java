package com.drateto.telegram.parser;

import com.drateto.variable.object.GubaItem;
import com.drateto.variable.object.GubaList;
import com.drateto.variable.object.PostItem;
import com.drateto.variable.object.PostPage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the forum server's JSON answers. Every answer is an object with "message" (empty when the
 * action succeeded) and "data", an array of rows.
 */
public final class ResponseParser {

    private ResponseParser() {
    }

    /**
     * The answer of getGubaDetail: "title" names the bar, each row of "data" is one post (theme_id,
     * title, author, content, post_date, update_time, read_count, reply_count, good_flag). A text
     * that is not such an object gives an empty page whose message says so.
     */
    public static PostPage parse(String json) {
        PostPage page = new PostPage();
        try {
            JSONObject obj = new JSONObject(json);
            page.message = obj.optString("message", "");
            page.title = obj.optString("title", "");
            JSONArray rows = obj.optJSONArray("data");
            if (rows != null) {
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    PostItem item = new PostItem();
                    item.themeId = row.optString("theme_id", "");
                    item.title = row.optString("title", "");
                    item.author = row.optString("author", "");
                    item.content = row.optString("content", "");
                    item.postDate = row.optString("post_date", "");
                    item.updateTime = row.optString("update_time", "");
                    item.readCount = row.optString("read_count", "0");
                    item.replyCount = row.optString("reply_count", "0");
                    item.goodFlag = row.optString("good_flag", "0");
                    page.posts.add(item);
                }
            }
        } catch (JSONException | NullPointerException e) {
            page.message = "invalid answer";
        }
        return page;
    }

    /**
     * The answer of the hot-bar and hot-topic lists: rows of id, title, content, hit_count and
     * optionally name (the title when absent) and icon_url.
     */
    public static GubaList parseGubaList(String json) {
        GubaList list = new GubaList();
        try {
            JSONObject obj = new JSONObject(json);
            list.message = obj.optString("message", "");
            JSONArray rows = obj.optJSONArray("data");
            if (rows != null) {
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    GubaItem item = new GubaItem();
                    item.id = row.optString("id", "");
                    item.title = row.optString("title", "");
                    item.content = row.optString("content", "");
                    item.hitCount = row.optString("hit_count", "0");
                    item.name = row.optString("name", item.title);
                    item.iconUrl = row.optString("icon_url", "");
                    list.items.add(item);
                }
            }
        } catch (JSONException | NullPointerException e) {
            list.message = "invalid answer";
        }
        return list;
    }

    /**
     * The answer of getUserInfoByToken: the first row of "data" is the user (id, nickname,
     * photo_url, address, sex, about, creation_date, weibo, qq, birthday, mobile). null when the
     * answer holds no user.
     */
    public static com.drateto.variable.object.UserInfo2 parseUserInfo(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            JSONArray rows = obj.optJSONArray("data");
            JSONObject row = rows != null && rows.length() > 0 ? rows.getJSONObject(0) : obj.optJSONObject("data");
            if (row == null) {
                return null;
            }
            com.drateto.variable.object.UserInfo2 user = new com.drateto.variable.object.UserInfo2();
            user.id = row.optString("id", "");
            user.nickname = row.optString("nickname", "");
            user.photoUrl = row.optString("photo_url", "");
            user.address = row.optString("address", "");
            user.sex = row.optString("sex", "");
            user.about = row.optString("about", "");
            user.creationDate = row.optString("creation_date", "");
            user.weibo = row.optString("weibo", "");
            user.qq = row.optString("qq", "");
            user.birthday = row.optString("birthday", "");
            user.mobile = row.optString("mobile", "");
            return user;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }
}

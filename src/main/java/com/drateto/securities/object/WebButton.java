package com.drateto.securities.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One button of an account web page, from its definition "title,action[,url]": the caption, the
 * function it starts and, when given, the page it opens. A definition without a comma is its own
 * caption and action.
 */
public class WebButton implements Serializable, Parcelable {

    private static final long serialVersionUID = 1L;

    private final String title;
    private final String action;
    private final String url;

    public WebButton(String definition) {
        String[] parts = (definition == null ? "" : definition).split(",", 3);
        title = parts[0].trim();
        action = parts.length > 1 ? parts[1].trim() : title;
        url = parts.length > 2 ? parts[2].trim() : "";
    }

    protected WebButton(Parcel in) {
        title = in.readString();
        action = in.readString();
        url = in.readString();
    }

    public String getTitle() {
        return title;
    }

    public String getAction() {
        return action;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(action);
        dest.writeString(url);
    }

    public static final Creator<WebButton> CREATOR = new Creator<WebButton>() {
        @Override
        public WebButton createFromParcel(Parcel source) {
            return new WebButton(source);
        }

        @Override
        public WebButton[] newArray(int size) {
            return new WebButton[size];
        }
    };
}

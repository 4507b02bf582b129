/*
 * Holds one share's title, description, link, image URL, and the mini-program userName and path;
 * values are set only through the constructor. ShareUtil.parseShareInfo builds it from a command,
 * with missing values as empty strings, and shareToFriend reads every field except imageUrl.
 */
package com.drabevia.sdk.mduisdk.share.model;

// 分享小程序的内容
public class ShareInfo {
    private String title;
    private String desc;
    private String shareUrl;
    private String imageUrl;
    private String userName;
    private String path;

    public ShareInfo(String title, String desc, String shareUrl, String imageUrl, String userName, String path) {
        this.title = title;
        this.desc = desc;
        this.shareUrl = shareUrl;
        this.imageUrl = imageUrl;
        this.userName = userName;
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUserName() {
        return userName;
    }

    public String getPath() {
        return path;
    }
}

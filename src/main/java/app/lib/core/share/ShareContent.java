/*
 * Mutable holder with no validation. Which kind of share is built depends only on whether url is
 * set.
 */
package app.lib.core.share;

/**
 * 分享内容：有 url 时分享网页，没有 url 时分享文字（标题和描述）。
 */
public class ShareContent {

    private String title;
    private String url;
    private String description;
    private byte[] thumb;
    private String iconUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public byte[] getThumb() {
        return thumb;
    }

    /**
     * Stores the caller's array reference itself, so later changes to that array show through
     * getThumb.
     */
    public void setThumb(byte[] thumb) {
        this.thumb = thumb;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}

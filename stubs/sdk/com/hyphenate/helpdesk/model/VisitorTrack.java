// Stand-in for the customer-service chat SDK (Hyphenate helpdesk), written for this app;
// not the vendor's code. Only the members the app calls.
package com.hyphenate.helpdesk.model;

/**
 * 访客轨迹：随消息发送的商品信息。
 */
public class VisitorTrack {

    public String title;
    public String price;
    public String desc;
    public String imageUrl;
    public String itemUrl;

    /**
     * These setters return void here, while the SDK's return the track so that calls can be
     * chained.
     */
    public void title(String title) {
        this.title = title;
    }

    public void price(String price) {
        this.price = price;
    }

    public void desc(String desc) {
        this.desc = desc;
    }

    public void imageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void itemUrl(String itemUrl) {
        this.itemUrl = itemUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getDesc() {
        return desc;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}

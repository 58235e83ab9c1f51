/*
 * A VisitorTrack that also carries an extra string field; ChatProductRow renders only tracks of
 * this type.
 */
package com.zennevel.mall.mall.widget;

import com.hyphenate.helpdesk.model.VisitorTrack;

/**
 * 描述:自定义发送的发送的商品消息体格式
 */
public class EMCustomTrack extends VisitorTrack {

    /**
     * 自定义发送的字段
     */
    public String extra;

    public void setExtra(String extra) {
        this.extra = extra;
    }
}

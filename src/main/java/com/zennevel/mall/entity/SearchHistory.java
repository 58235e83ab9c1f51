/*
 * Holds one search entry with its text, type and creation time, and sorts entries newest first.
 */
package com.zennevel.mall.entity;

import java.io.Serializable;

/**
 * 历史搜索记录entity
 */
public final class SearchHistory implements Comparable<SearchHistory>, Serializable {

    private long createTime;
    private String text;
    private int type;

    public long getCreateTime() {
        return createTime;
    }

    public String getText() {
        return text;
    }

    public int getType() {
        return type;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int compareTo(SearchHistory another) {
        if (another.getCreateTime() > getCreateTime()) return 1;
        else if (another.getCreateTime() < getCreateTime()) return -1;
        else return 0;
    }
}

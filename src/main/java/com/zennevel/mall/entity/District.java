/*
 * Holds a district's code, id, name and parent id, and sorts districts by ascending code.
 */
package com.zennevel.mall.entity;

import java.io.Serializable;

/**
 * 地区entity
 */
public class District implements Comparable<District>, Serializable {

    private int code;
    private int districtId;
    private String name;
    private int parentId;

    public int getCode() {
        return code;
    }

    public int getDistrictId() {
        return districtId;
    }

    public String getName() {
        return name;
    }

    public int getParentId() {
        return parentId;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setDistrictId(int districtId) {
        this.districtId = districtId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    @Override
    public int compareTo(District another) {
        if (another.getCode() > getCode()) return -1;
        else if (another.getCode() < getCode()) return 1;
        else return 0;
    }
}

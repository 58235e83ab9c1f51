/*
 * Holds one express entry with a code, a company and a sort value. The string getters return ""
 * for unset fields, so callers can show or compare them without null checks, and getSort gives 0
 * until it is set.
 */
package com.zennevel.mall.entity;

import java.io.Serializable;

/**
 * 物流entity
 */
public final class Logistics implements Serializable {

    private String expressCode;
    private String expressCompany;
    private int sort;

    public String getExpressCode() {
        return expressCode != null ? expressCode : "";
    }

    public String getExpressCompany() {
        return expressCompany != null ? expressCompany : "";
    }

    public int getSort() {
        return sort;
    }

    public void setExpressCode(String expressCode) {
        this.expressCode = expressCode;
    }

    public void setExpressCompany(String expressCompany) {
        this.expressCompany = expressCompany;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

}

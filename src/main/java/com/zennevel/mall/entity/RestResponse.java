/*
 * Holds a server reply; isSuccess checks code 200 and isNotLogin checks 205, while data and extra
 * stay raw strings.
 */
package com.zennevel.mall.entity;

import java.io.Serializable;

public class RestResponse implements Serializable {

    public int code;
    public String msg;
    public String data;
    public String extra;
    public int totals;
    public long timestamp;

    public boolean isNotLogin() {
        return code == 205;
    }

    public boolean isSuccess() {
        return code == 200;
    }
}

/*
 * A serializable record of an address entry with its id, a name, a phone and the address text.
 * Fields start at 0 or null and change only through the setters. Serializable lets it be put into
 * Intent extras or a Bundle.
 */
package com.zennevel.mall.entity;

import java.io.Serializable;

/**
 * 收货地址entity
 */
public class Address implements Serializable {

    private int id;
    private String name;
    private String phone;
    private String address;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}

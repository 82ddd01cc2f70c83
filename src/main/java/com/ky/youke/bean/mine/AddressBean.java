/*
 * Read-only delivery address: the recipient's username and phone, the province, city, area and
 * address lines, an id, the owner uid and an is_default int flag. It is Serializable, so it can be
 * passed between screens in an Intent or Bundle extra, and it has no setters.
 */
package com.ky.youke.bean.mine;

import java.io.Serializable;

/**
 * Des：收货地址
 */
public class AddressBean implements Serializable {

    private String address;
    private String area;
    private String city;
    private int id;
    private int is_default;
    private String phone;
    private String province;
    private int uid;
    private String username;

    public String getAddress() {
        return address;
    }

    public String getArea() {
        return area;
    }

    public String getCity() {
        return city;
    }

    public int getId() {
        return id;
    }

    public int getIs_default() {
        return is_default;
    }

    public String getPhone() {
        return phone;
    }

    public String getProvince() {
        return province;
    }

    public int getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }
}

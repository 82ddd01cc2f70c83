/*
 * Wraps a single AddressBean that is set once in the constructor and exposed read-only through its
 * getter.
 */
package com.ky.youke.event;

import com.ky.youke.bean.mine.AddressBean;

/**
 * Des：选择地址
 */
public class ChoiceAddressEvent {
    private AddressBean address;

    public ChoiceAddressEvent(AddressBean address) {
        this.address = address;
    }

    public AddressBean getAddress() {
        return address;
    }
}

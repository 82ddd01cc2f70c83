/*
 * Read-only bank entry: a numeric bankid and its bankname, with no setters.
 */
package com.ky.youke.bean.mine;

/**
 * Des：银行
 */
public class BankBean {

    private int bankid;
    private String bankname;

    public int getBankid() {
        return bankid;
    }

    public String getBankname() {
        return bankname;
    }
}

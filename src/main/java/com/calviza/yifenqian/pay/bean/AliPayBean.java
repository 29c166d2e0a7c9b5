/*
 * Holds one string, which getVoucher returns unchanged.
 */
package com.calviza.yifenqian.pay.bean;

/**
 * An Alipay order; voucher is the order string handed to PayTask.
 */
public class AliPayBean {
    private String voucher;

    public String getVoucher() { return voucher; }
}

/*
 * Holds one text value, which OppoOpenPianyiCallback also reads for a config key.
 */
package com.calviza.yifenqian.me.bean;

/**
 * A data-dictionary entry; value is often a comma-separated list.
 */
public class WechatBean {
    private String value;

    public String getValue() { return value; }
}

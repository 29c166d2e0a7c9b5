package com.calviza.yifenqian.me.bean;

/**
 * Result of getSignDetail; no field is read.
 */
public class SignDtlBean {

    /**
     * One sign-in day; no field is read.
     */
    public static class SignDtl {
    }
}

/*
 * Holds only the raw text; parsing it for original_id is left to the reader.
 */
package com.calviza.yifenqian.pay.bean;

/**
 * A mini-program payment; rCResult is a JSON text holding "original_id". A public field, since a
 * getter would reach Kotlin as rcResult.
 */
public class XcxPayBean {
    public String rCResult;
}

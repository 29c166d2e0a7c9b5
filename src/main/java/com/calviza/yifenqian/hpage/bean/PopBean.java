package com.calviza.yifenqian.hpage.bean;

/**
 * Result of getPop; no field is read.
 */
public class PopBean {
}

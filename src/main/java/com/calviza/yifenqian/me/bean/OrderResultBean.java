package com.calviza.yifenqian.me.bean;

/**
 * Result of gererateOrder; no field is read.
 */
public class OrderResultBean {
}

package com.calviza.yifenqian.me.bean;

/**
 * Result of getCustomerServer; no field is read.
 */
public class CustomerBean {
}

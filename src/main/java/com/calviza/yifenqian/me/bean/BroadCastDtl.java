package com.calviza.yifenqian.me.bean;

/**
 * Result of getBroadCastDtl; no field is read.
 */
public class BroadCastDtl {
}

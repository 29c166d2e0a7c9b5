package com.calviza.yifenqian.hpage.bean;

/**
 * Result of getPrizeCount; no field is read.
 */
public class PrizeCountBean {
}

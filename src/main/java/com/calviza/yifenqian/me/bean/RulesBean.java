package com.calviza.yifenqian.me.bean;

/**
 * Result of getRules; no field is read.
 */
public class RulesBean {
}

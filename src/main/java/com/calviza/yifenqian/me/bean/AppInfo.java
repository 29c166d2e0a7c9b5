package com.calviza.yifenqian.me.bean;

/**
 * Result of aboutUs; no field is read.
 */
public class AppInfo {
}

package com.calviza.yifenqian.hpage.bean;

/**
 * Result of getVersionInfo; no field is read.
 */
public class VersionInfoBean {
}

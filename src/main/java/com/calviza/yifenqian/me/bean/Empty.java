package com.calviza.yifenqian.me.bean;

/**
 * A result with no data.
 */
public class Empty {
}

package com.calviza.yifenqian.bean;

/**
 * Result of getTaokeList; no field is read.
 */
public class TaokeRoomBean {
}

/*
 * Page wrapper whose voList starts empty, so a newly constructed page holds an empty list, not
 * null.
 */
package com.calviza.yifenqian.bean;

import java.util.ArrayList;

/**
 * One page of machines.
 */
public class DollRoomBean {
    private int totalPages;
    private ArrayList<DollBean> voList = new ArrayList<>();

    public int getTotalPages() { return totalPages; }

    public ArrayList<DollBean> getVoList() { return voList; }
}

/*
 * Bulletin list that reuses DollBean for its entries; voList starts empty on a newly constructed
 * object.
 */
package com.calviza.yifenqian.hpage.bean;

import com.calviza.yifenqian.bean.DollBean;

import java.util.ArrayList;

/**
 * The system bulletins; each entry's name is the text shown.
 */
public class SystemBulletin {
    private ArrayList<DollBean> voList = new ArrayList<>();

    public ArrayList<DollBean> getVoList() { return voList; }
}

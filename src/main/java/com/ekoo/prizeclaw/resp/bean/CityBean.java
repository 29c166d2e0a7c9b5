/*
 * Picker row for one city: the picker shows getPickerViewText, here the name, while getValue and
 * getChildren give the id and the AreaBean list for the level below.
 */
package com.ekoo.prizeclaw.resp.bean;

import com.bigkoo.pickerview.model.IPickerViewData;
import com.calviza.yifenqian.bean.AreaBean;

import java.util.List;

/**
 * A city in the address picker, with its districts; value is its id.
 */
public class CityBean implements IPickerViewData {
    private String name;
    private int value;
    private List<AreaBean> children;

    /**
     * The list is kept as passed and may be null.
     */
    public CityBean(String name, int value, List<AreaBean> children) {
        this.name = name;
        this.value = value;
        this.children = children;
    }

    public int getValue() { return value; }

    public List<AreaBean> getChildren() { return children; }

    @Override
    public String getPickerViewText() { return name; }
}

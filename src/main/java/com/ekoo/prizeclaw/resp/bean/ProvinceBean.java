/*
 * Picker row for one province: getPickerViewText gives the name and getChildren the CityBean list.
 * No constructor or setter is declared, so the fields keep their defaults unless set by other
 * means.
 */
package com.ekoo.prizeclaw.resp.bean;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

/**
 * A province from core/adminAreas/all, with its cities; value is its id.
 */
public class ProvinceBean implements IPickerViewData {
    private String name;
    private int value;
    private List<CityBean> children;

    public int getValue() { return value; }

    public List<CityBean> getChildren() { return children; }

    @Override
    public String getPickerViewText() { return name; }
}

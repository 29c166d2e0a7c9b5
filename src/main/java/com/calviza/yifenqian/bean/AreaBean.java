/*
 * Picker entry for a district: the picker shows name through getPickerViewText, and getValue gives
 * the id of the chosen entry.
 */
package com.calviza.yifenqian.bean;

import com.bigkoo.pickerview.model.IPickerViewData;

/**
 * A district in the address picker; value is its id.
 */
public class AreaBean implements IPickerViewData {
    private String name;
    private int value;

    public AreaBean(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public int getValue() { return value; }

    @Override
    public String getPickerViewText() { return name; }
}

// Stand-in for Android-PickerView 3.x (not served by any registry): only the members this app calls.
package com.bigkoo.pickerview.model;

/** An option that tells the text the picker shows for it. */
public interface IPickerViewData {
    String getPickerViewText();
}

// Stand-in for Android-PickerView 3.x (not served by any registry): only the members this app calls.
package com.bigkoo.pickerview;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.Collections;
import java.util.List;

/**
 * A three-column linked picker in a dialog: column 2 lists the children of the option chosen in
 * column 1, column 3 those of the option chosen in column 2. Confirming reports the three indexes.
 */
public class OptionsPickerView {

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private int option1, option2, option3;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /** The indexes selected when the picker opens. */
        public Builder setSelectOptions(int option1, int option2, int option3) {
            this.option1 = option1;
            this.option2 = option2;
            this.option3 = option3;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }

    private final Builder builder;
    private List<?> options1 = Collections.emptyList();
    private List<? extends List<?>> options2;
    private List<? extends List<? extends List<?>>> options3;

    private OptionsPickerView(Builder builder) {
        this.builder = builder;
    }

    /** options2.get(i) holds the children of options1.get(i); options3.get(i).get(j) those of options2.get(i).get(j). */
    public void setPicker(List<?> options1, List<? extends List<?>> options2,
                          List<? extends List<? extends List<?>>> options3) {
        this.options1 = options1 == null ? Collections.emptyList() : options1;
        this.options2 = options2;
        this.options3 = options3;
    }

    public void show() {
        Context context = builder.context;
        final LinearLayout row = new LinearLayout(context);
        final NumberPicker column1 = addColumn(row), column2 = addColumn(row), column3 = addColumn(row);
        fill(column1, options1, builder.option1);
        fill(column2, childrenOf(options2, column1.getValue()), builder.option2);
        // A null options2 or options3 list still shows its column, holding one blank entry and
        // reporting index 0, unlike Android-PickerView, which hides the wheel whose list is null.
        fill(column3, childrenOf(childrenOf(options3, column1.getValue()), column2.getValue()), builder.option3);
        column1.setOnValueChangedListener((picker, oldValue, value) -> {
            fill(column2, childrenOf(options2, value), 0);
            fill(column3, childrenOf(childrenOf(options3, value), 0), 0);
        });
        column2.setOnValueChangedListener((picker, oldValue, value) ->
                fill(column3, childrenOf(childrenOf(options3, column1.getValue()), value), 0));
        // The picker is a platform AlertDialog of three NumberPickers, whereas Android-PickerView
        // shows its own wheel view, sliding up from the bottom of the window.
        new AlertDialog.Builder(context)
                .setView(row)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> builder.listener.onOptionsSelect(
                        column1.getValue(), column2.getValue(), column3.getValue(), row))
                .show();
    }

    private static NumberPicker addColumn(LinearLayout row) {
        NumberPicker column = new NumberPicker(row.getContext());
        column.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        row.addView(column, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        return column;
    }

    private static List<?> childrenOf(List<?> lists, int index) {
        return lists != null && index < lists.size() && lists.get(index) instanceof List
                ? (List<?>) lists.get(index) : Collections.emptyList();
    }

    /** Shows the options' texts (one blank entry when there are none) and selects an index. */
    private static void fill(NumberPicker column, List<?> options, int selected) {
        String[] texts = new String[Math.max(1, options.size())];
        texts[0] = "";
        for (int i = 0; i < options.size(); i++) {
            Object option = options.get(i);
            String text = option instanceof IPickerViewData ? ((IPickerViewData) option).getPickerViewText()
                    : String.valueOf(option);
            texts[i] = text == null ? "" : text;
        }
        column.setDisplayedValues(null);
        column.setMinValue(0);
        column.setMaxValue(texts.length - 1);
        column.setDisplayedValues(texts);
        column.setValue(Math.max(0, Math.min(selected, texts.length - 1)));
    }
}

/*
 * Fills the shared record row from one shipping order; BaseQuickAdapter calls convert once for
 * each bound row.
 */
package com.calviza.yifenqian.me.adapter;

import com.calviza.yifenqian.R;
import com.calviza.yifenqian.me.bean.MyOrderBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * One shipping order per row: the doll, when it was ordered and the order status.
 */
public class OrderRecordAdapter extends BaseQuickAdapter<MyOrderBean.OrderList, BaseViewHolder> {

    public OrderRecordAdapter() {
        super(R.layout.item_record_row);
    }

    @Override
    protected void convert(BaseViewHolder helper, MyOrderBean.OrderList item) {
        helper.setText(R.id.record_title, item.getDollName());
        helper.setText(R.id.record_time, item.getCreateTime());
        // The status text goes unchanged into the value column, where the account list puts the
        // amount.
        helper.setText(R.id.record_value, item.getStatus());
    }
}

/*
 * Pairs a type code with banner, doll list and broadcast data so a multi-type list can choose a
 * row layout.
 */
package com.calviza.yifenqian.hpage.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.calviza.yifenqian.bean.DollBean

data class HPMultiItem(var itmeType: Int,
                       var bannerBean: ArrayList<BannerPage.BannerBean>,
                       var dollBean: ArrayList<DollBean>,
                       var broadCastBean: BroadCastBean
) :
        MultiItemEntity {


    companion object {
        val HEAD_ITEM = 1;
        val DOLL_LIST = 2;
    }

    /**
     * Returns the stored type code, which is compared with HEAD_ITEM (1) or DOLL_LIST (2).
     */
    override fun getItemType(): Int {
        return itmeType
    }


}

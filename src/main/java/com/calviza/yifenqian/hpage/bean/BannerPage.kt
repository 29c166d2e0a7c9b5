/*
 * Holds a list of banner entries, each with an image URL, link type, link URL and title.
 */
package com.calviza.yifenqian.hpage.bean

data class BannerPage(var voList: ArrayList<BannerBean>) {

    data class BannerBean(
            var id: Int,
            var imageUrl: String,
            var linktype: Int,
            var linkUrl: String,
            var title: String
    )

}

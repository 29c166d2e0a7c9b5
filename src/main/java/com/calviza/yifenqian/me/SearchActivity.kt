/*
 * Shows search results as a two-column grid of doll rooms, fetched ten per page for a keyword
 * taken from the launching extras. onActivityReady reads the keyword, registers with EventBus and
 * builds the grid, and that setup sends the request for page 1; each later page is requested by
 * the adapter's load-more callback. requestDolls, appendDolls and the empty and failure handlers
 * share pageNum and totalPages, and each branches on whether pageNum is 1. Tapping a room opens
 * one of two play screens, passing the room's machine id and image path.
 */
package com.calviza.yifenqian.me

import android.content.Intent
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.activity.base.BaseActivity
import event.BusEvent
import app.util.DensityUtils
import app.util.GlideImageLoader
import app.util.RecyclerDividerDecoration
import app.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.makeramen.roundedimageview.RoundedImageView
import com.calviza.yifenqian.R
import com.calviza.yifenqian.ResetApplication
import com.calviza.yifenqian.bean.DollBean
import com.calviza.yifenqian.bean.DollRoomBean
import com.calviza.yifenqian.http.RetrofitService
import com.calviza.yifenqian.http.response.HttpResult
import com.calviza.yifenqian.http.response.MyCallback
import com.calviza.yifenqian.play.CatchDollKotlinCustomActivity
import com.calviza.yifenqian.play.CatchDollKotlinCustomExchangeActivity
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 搜索结果页：按关键字分页查询娃娃房间，并以两列网格展示。
 */
class SearchActivity : BaseActivity() {

    /**
     * Holds the rooms of every page loaded so far; it is cleared when page 1 arrives, so a fresh
     * first page replaces rather than extends it.
     */
    private val dollList = ArrayList<DollBean>()
    private var roomAdapter: RoomGridAdapter? = null
    private val allDolls = ArrayList<DollBean>()
    private var keyword = ""
    private var videoIp = ""
    /**
     * Set from each successful response; at 0, before any response, the load-more check treats
     * every page as loaded.
     */
    var totalPages = 0
    /**
     * One-based page currently requested; load-more increments it before the request, and a failed
     * later page decrements it.
     */
    private var pageNum = 1

    override fun initData() {
        setContentLayoutId(R.layout.activity_taoke)
    }

    override fun onActivityReady() {
        super.onActivityReady()
        if (getExtraData() != null) {
            // String concatenation turns a missing "parm" value into the text "null", which then
            // becomes the search keyword.
            keyword = "" + getExtraData()!!.getString("parm")
        }
        // EventBus throws when the same subscriber registers twice, hence the guard; onDestroy
        // unregisters under the matching check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        setTitleBar()
        // Runs after the keyword is read because building the grid sends the first search request.
        initRecyclerView()
        setBackClickListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(evnt: BusEvent) {
    }

    private fun setTitleBar() {
        findViewById<TextView>(R.id.tv_mine_title).text = "搜索结果"
        findViewById<TextView>(R.id.mine_tv_loginout).text = ""
    }

    private fun setBackClickListener() {
        findViewById<LinearLayout>(R.id.iv_mine_back).setOnClickListener { view -> finish() }
    }

    private fun handleEmptyResult() {
        // An empty first page clears the grid, while an empty later page only ends load-more so
        // the loaded rooms stay.
        if (pageNum == 1) {
            roomAdapter!!.setNewData(null)
        } else {
            roomAdapter!!.loadMoreEnd()
        }
    }

    private fun handleLoadFailure() {
        // A failed first page keeps the current list and only shows the toast. Later pages mark
        // load-more as failed so the footer offers a retry of the same page.
        if (pageNum != 1) {
            // Stepping back lets the next load-more increment land on the failed page again, e.g.
            // failed page 3 leaves pageNum at 2, and the retry asks for 3.
            pageNum--
            roomAdapter!!.loadMoreFail()
        }
    }

    private fun requestDolls() {
        val callback = object : MyCallback<DollRoomBean, HttpResult<DollRoomBean>>() {
            override fun onAutoLogin() {
            }

            override fun onSuccess(resultData: DollRoomBean) {
                // Stored before the list is checked, so even an empty page updates the limit used
                // by load-more.
                totalPages = resultData.totalPages
                val pageResult = resultData.voList
                if (pageResult.size > 0) {
                    appendDolls(pageResult)
                } else {
                    handleEmptyResult()
                }
            }

            override fun onFailed(errorCtx: HttpResult.ErrorCtx?) {
                // Runs before the toast, and the toast appears only when the server supplied a
                // message.
                handleLoadFailure()
                if (errorCtx?.errorMsg != null) {
                    ToastUtils.show(errorCtx.errorMsg)
                }
            }
        }

        if ("front/member/tabdot?dotid=988988".contains("988994") && ResetApplication.getConfig("oppo_open_pianyi_yykj", "0") == "0") {
            RetrofitService.createAPINoCache().getSearchRoomListpianyifeilingshi(1, keyword, pageNum, 10).enqueue(callback)
        } else {
            RetrofitService.createAPINoCache().getSearchRoomList(1, keyword, pageNum, 10).enqueue(callback)
        }
    }

    private fun initRecyclerView() {
        val recyclerView = findViewById<RecyclerView>(R.id.check_doll_list)
        recyclerView.layoutManager = LinearLayoutManager(this)
        val layout = GridLayoutManager(baseContext, 2, LinearLayoutManager.VERTICAL, false)
        recyclerView.layoutManager = layout

        roomAdapter = RoomGridAdapter()
        recyclerView.addItemDecoration(RecyclerDividerDecoration(getActivity(), LinearLayoutManager.VERTICAL, R.drawable.recycler_line_sha, 0))
        recyclerView.adapter = roomAdapter
        roomAdapter?.bindToRecyclerView(recyclerView)

        // 还有未加载的页时请求下一页，否则结束加载更多
        roomAdapter!!.setOnLoadMoreListener({
            // With totalPages 3, scrolling requests pages 2 and 3; the next scroll finds 3 < 3
            // false and ends load-more.
            if (pageNum < totalPages) {
                pageNum++
                requestDolls()
            } else {
                roomAdapter!!.loadMoreEnd()
            }
        }, recyclerView)
        roomAdapter!!.disableLoadMoreIfNotFullPage()

        // 名称带“（兑换”的房间进入兑换页，其余进入普通抓娃娃页
        roomAdapter!!.setOnItemClickListener { adapter, view, position ->
            val selectedDoll = adapter.data[position] as DollBean
            // The check uses the full-width bracket exactly as written, so a name with an ASCII
            // "(" opens the ordinary screen.
            val dollIntent = if (selectedDoll.name.contains("（兑换")) {
                Intent(this@SearchActivity, CatchDollKotlinCustomExchangeActivity::class.java)
            } else {
                Intent(this@SearchActivity, CatchDollKotlinCustomActivity::class.java)
            }
            dollIntent.putExtra("machineId", selectedDoll.machineId)
            dollIntent.putExtra("imagePath", selectedDoll.imagePath)
            dollIntent.putExtra("VideoIP", videoIp)
            this@SearchActivity.startActivity(dollIntent)
        }
        requestDolls()
    }

    private fun appendDolls(newDolls: ArrayList<DollBean>) {
        // Only a page-1 response resets the stored list; later pages are appended to it below.
        if (pageNum == 1) {
            dollList.clear()
            allDolls.clear()
        }
        dollList.addAll(newDolls)
        if (pageNum == 1) {
            // Page 1 replaces the adapter's data; later pages are appended and loadMoreComplete
            // resets the footer so the next scroll can trigger another load.
            roomAdapter!!.setNewData(newDolls)
        } else {
            roomAdapter!!.addData(newDolls)
            roomAdapter!!.loadMoreComplete()
        }
    }

    private class RoomGridAdapter : BaseQuickAdapter<DollBean, BaseViewHolder>(R.layout.hp_grid_item) {

        private var imageHeight = 0
        private var imageWidth = 0
        /**
         * Stays false until the first global-layout callback runs, so every item bound before then
         * registers its own listener.
         */
        private var imageLaidOut: Boolean? = false

        fun setImageWidth(width: Int) {
            imageWidth = width
        }

        fun setImageHeight(height: Int) {
            imageHeight = height
        }

        fun setImageLaidOut(laidOut: Boolean?) {
            imageLaidOut = laidOut
        }

        override fun convert(helper: BaseViewHolder?, bean: DollBean?) {
            val root = helper!!.getView<LinearLayout>(R.id.root)
            val params = root.layoutParams
            val position = helper.layoutPosition
            Log.i("test", " layoutPosition: $position")
            // Even layout positions fall in the left column and get right padding, odd ones the
            // right column with left padding; e.g. position 0 gives (0+1)%2 = 1, the left branch,
            // and position 1 gives 0. Both sides get 4dp bottom padding.
            if ((position + 1) % 2 == 1) {
                root.setPadding(0, 0, DensityUtils.dp2px(mContext, 4f), DensityUtils.dp2px(mContext, 4f))
            } else {
                root.setPadding(DensityUtils.dp2px(mContext, 4f), 0, 0, DensityUtils.dp2px(mContext, 4f))
            }
            val imgBg = helper.getView<RoundedImageView>(R.id.img_bg)
            // Width is known only after layout, so the first items wait for a layout pass before
            // sizing the image and loading it.
            if (imageLaidOut == false) {
                // 首次布局时按测得的宽度把图片设为正方形，并记下尺寸供后续条目复用
                imgBg.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // Removed at once so later layout passes do not resize the image or load
                        // it again.
                        imgBg.viewTreeObserver.removeOnGlobalLayoutListener(this)
                        val layoutParams = imgBg.layoutParams
                        // Height set to the measured width makes the image square in its column;
                        // e.g. a 170px-wide image becomes 170px tall.
                        layoutParams.height = imgBg.measuredWidth
                        setImageWidth(imgBg.measuredWidth)
                        setImageHeight(imgBg.measuredWidth)
                        imgBg.layoutParams = layoutParams
                        setImageLaidOut(true)

                        val imageUrl = bean!!.imagePath
                        imgBg.postDelayed({
                            if (!imageUrl.isNullOrEmpty()) {
                                // Paths without an "http" prefix (which also covers "https") are
                                // treated as relative and joined to the image base URL; null or
                                // empty paths load nothing.
                                val imgUrl = if (!imageUrl.startsWith("http")) {
                                    app.util.AppConfig.imageBaseUrl() + imageUrl
                                } else {
                                    imageUrl
                                }
                                GlideImageLoader.getInstance().loadImage(mContext, imgUrl, imgBg)
                            }
                        }, 50)
                    }
                })
            } else {
                // Reuses the size stored by the first measured item, applied as FrameLayout
                // parameters so every later cell gets the same square image.
                if (imageWidth > 0 || imageHeight > 0) {
                    val layoutParams = FrameLayout.LayoutParams(imageWidth, imageHeight)
                    imgBg.layoutParams = layoutParams
                }
                val imageUrl = bean!!.imagePath
                imgBg.postDelayed({
                    if (!imageUrl.isNullOrEmpty()) {
                        val imgUrl = if (!imageUrl.startsWith("http")) {
                            app.util.AppConfig.imageBaseUrl() + imageUrl
                        } else {
                            imageUrl
                        }
                        GlideImageLoader.getInstance().loadImage(mContext, imgUrl, imgBg)
                    }
                }, 50)
            }
            val roomName = helper.getView<TextView>(R.id.room_name)
            roomName.text = bean!!.name
            val diaCount = helper.getView<TextView>(R.id.dia_count)
            diaCount.text = "" + bean.coin.toInt()
        }
    }
}

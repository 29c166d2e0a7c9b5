/*
 * Shows the user's dolls in a paged list, lets them tick single rows or all rows, and passes the
 * ticked dolls to one of two follow-up screens. loadDolls asks for page pageNum with ten items per
 * page; its callback stores the account figures and sends the list to updateDollList, to
 * updateListState when the page is empty, or to onLoadMoreFailed on error. allDolls, selectedDolls
 * and the adapter rows share the same Doll objects, and each Doll's checked flag is what a row
 * shows when it is bound. A RefreshEvent resets pageNum to 1 and reloads, so the list is replaced
 * rather than appended.
 */
package com.calviza.yifenqian.me

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.activity.base.BaseActivity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calviza.yifenqian.R
import com.calviza.yifenqian.bean.MyDollBean
import com.calviza.yifenqian.http.RetrofitService
import com.calviza.yifenqian.http.response.HttpResult
import com.calviza.yifenqian.http.response.MyCallback
import event.RefreshEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import app.util.AppConfig
import app.util.GlideImageLoader
import app.util.RecyclerDividerDecoration
import app.util.ToastUtils

class MineDollActivity : BaseActivity() {
    /**
     * Taken from each successful response; the load-more listener reads it to choose between
     * asking for the next page and ending load-more.
     */
    var hasNext: Boolean = false
    /**
     * balance, expressFee and freeCount are overwritten by every successful response and passed on
     * unchanged to the follow-up screens.
     */
    private var balance = 0f
    private var expressFee = 0f
    var freeCount = 0

    private lateinit var dollAdapter: MyDollAdapter
    /**
     * Every doll loaded since the last first-page load; select-all copies from here.
     */
    private val allDolls = ArrayList<MyDollBean.Doll>()
    /**
     * Holds the same Doll instances as the adapter, so remove(item) in the row listener finds the
     * object that was added.
     */
    private val selectedDolls = ArrayList<MyDollBean.Doll>()

    /**
     * One-based page index; raised before a load-more request and lowered again by
     * onLoadMoreFailed.
     */
    private var pageNum = 1

    private fun setupTitle() {
        findViewById<TextView>(R.id.tv_mine_title).text = resources.getString(R.string.mine_doll)
        findViewById<TextView>(R.id.mine_tv_loginout).text = ""
    }

    private fun setupRecyclerView() {
        findViewById<RecyclerView>(R.id.check_doll_list).layoutManager = LinearLayoutManager(this)
        dollAdapter = MyDollAdapter()
        findViewById<RecyclerView>(R.id.check_doll_list)
            .addItemDecoration(RecyclerDividerDecoration(getActivity(), RecyclerView.VERTICAL, R.drawable.recycler_line_sha, 0))
        findViewById<RecyclerView>(R.id.check_doll_list).adapter = dollAdapter
        dollAdapter.bindToRecyclerView(findViewById<RecyclerView>(R.id.check_doll_list))
        val emptyView = LayoutInflater.from(this).inflate(R.layout.no_doll_layout, null)
        dollAdapter.emptyView = emptyView
        // The empty view's button closes this screen.
        emptyView.findViewById<TextView>(R.id.to_home).setOnClickListener { finish() }
    }

    override fun onActivityReady() {
        super.onActivityReady()
        EventBus.getDefault().register(this)
        setupTitle()
        setupRecyclerView()
        setupClickListeners()
        // Flips the row's checkbox and the item's checked flag together; convert rebinds the
        // checkbox from that flag, so recycled rows keep the right state.
        dollAdapter.setOnItemClickListener { adapter, view, position ->
            val item = adapter.data[position] as MyDollBean.Doll
            val cb = view.findViewById<CheckBox>(R.id.check_doll)
            if (cb.isChecked) {
                cb.isChecked = false
                item.checked = false
                selectedDolls.remove(item)
            } else {
                cb.isChecked = true
                item.checked = true
                selectedDolls.add(item)
            }
        }
        // For example, if page 1 came back with hasNext true, pageNum becomes 2 and loadDolls
        // requests page 2 with size 10.
        dollAdapter.setOnLoadMoreListener({
            if (hasNext) {
                pageNum++
                loadDolls()
            } else {
                dollAdapter.loadMoreEnd()
            }

        }, findViewById<RecyclerView>(R.id.check_doll_list))

        dollAdapter.disableLoadMoreIfNotFullPage()


        //此处调用网络接口
        loadDolls()


        //关闭当前页面
        findViewById<LinearLayout>(R.id.iv_mine_back).setOnClickListener { finish() }
        //全选和非全选
        findViewById<CheckBox>(R.id.check_all).setOnCheckedChangeListener { buttonView, isChecked ->
            val data = dollAdapter?.data
            if (data != null) {
                for (i in 0..data.size - 1) {
                    data.get(i)!!.checked = isChecked
                }
                dollAdapter?.notifyDataSetChanged()
            }
            selectedDolls.clear()
            //如果结果为真就把全部列表添加到选中列表
            if (isChecked) {
                selectedDolls.addAll(allDolls)
            }
        }
    }

    override fun initData() {
        // Only sets the content layout; the views are looked up later, in onActivityReady.
        setContentLayoutId(R.layout.activity_mine)
    }

    /**
     * The same request serves the first load, load-more and refresh; pageNum decides which page
     * comes back and how the result is merged.
     */
    private fun loadDolls() {
        RetrofitService.createAPINoCache()
            .getMyDoll(pageNum, 10)
            .enqueue(object : MyCallback<MyDollBean, HttpResult<MyDollBean>>() {
                override fun onSuccess(value: MyDollBean?) {
                    balance = value!!.balance
                    expressFee = value.expressFee
                    val voList = value.voList
                    freeCount = value.freeCount
                    hasNext = value.hasNext
                    if (voList != null && voList.size > 0) {
                        updateDollList(voList)
                    } else {
                        updateListState()
                    }
                }

                override fun onFailed(ctx: HttpResult.ErrorCtx?) {
                    if (ctx != null && ctx.errorMsg != null) {
                        ToastUtils.show(ctx.errorMsg)
                    }
                    onLoadMoreFailed()
                }

                // Left empty, so an auto-login signal changes nothing on this screen.
                override fun onAutoLogin() {

                }
            })
    }


    override fun onDestroy() {
        super.onDestroy()
        // Checked first so that unregistering cannot run for an object that is not registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    //1、兑换钻石
    // 兑换按钮，没有兑换商品
    private fun setupClickListeners() {
        // Both buttons need at least one ticked doll. They pass the selectedDolls list itself
        // under "list", together with the balance.
        findViewById<TextView>(R.id.convert_diamond).setOnClickListener {
            if (selectedDolls.size == 0) {
                ToastUtils.show(resources.getString(R.string.not_select_doll))
            } else {
                val bundle = Bundle()
                bundle.putSerializable("list", selectedDolls)
                bundle.putFloat("balance", balance)
                launchActivityWithExtras(this@MineDollActivity, bundle, ConvertDiamonActivity::class.java)

            }

        }
        //2、申请兑换
        findViewById<TextView>(R.id.convert_doll).setOnClickListener {
            if (selectedDolls.size == 0) {
                ToastUtils.show(resources.getString(R.string.not_select_doll))
            } else {
                val bundle = Bundle()
                bundle.putSerializable("list", selectedDolls)
                bundle.putFloat("balance", balance)
                bundle.putFloat("expressFee", expressFee)
                bundle.putInt("freeCount", freeCount)
                launchActivityWithExtras(this@MineDollActivity, bundle, DispatchDollActivity::class.java)

            }
        }
    }

    // 没有数据：第一页时隐藏底栏并清空列表，否则结束加载更多
    private fun updateListState() {
        if (pageNum == 1) {
            findViewById<View>(R.id.line).visibility = View.GONE
            findViewById<LinearLayout>(R.id.bottom_bar).visibility = View.GONE
            dollAdapter.setNewData(null)
        } else {
            dollAdapter.loadMoreEnd()
        }
    }

    /**
     * A first page replaces everything, and later pages append. For example, page 1 with 10 dolls
     * leaves allDolls at 10; page 2 with 4 dolls brings it to 14 and adds 4 rows.
     */
    private fun updateDollList(list: ArrayList<MyDollBean.Doll>) {
        if (pageNum == 1) {
            // A first-page load also drops the current selection, because the refreshed list holds
            // new Doll objects.
            allDolls.clear()
            selectedDolls.clear()
        }
        allDolls.addAll(list)
        if (pageNum == 1) {
            // Shows the divider and bottom bar again, since an earlier empty first page may have
            // hidden them.
            findViewById<View>(R.id.line).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.bottom_bar).visibility = View.VISIBLE
            dollAdapter.setNewData(list)
        } else {
            dollAdapter.addData(list)
            dollAdapter.loadMoreComplete()
        }
    }

    /**
     * Reached from onFailed for every failed request, including the first load.
     */
    private fun onLoadMoreFailed() {
        // A first-page failure has no load-more in progress, so the footer state is left alone.
        // A later page is put back, so tapping the failed footer asks for the same page again.
        if (pageNum != 1) {
            pageNum--
            dollAdapter.loadMoreFail()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(evnt: RefreshEvent) {
        pageNum = 1
        loadDolls()
    }

    private class MyDollAdapter : BaseQuickAdapter<MyDollBean.Doll, BaseViewHolder>(R.layout.mydoll_item) {
        private val dolls = ArrayList<MyDollBean.Doll>()
        override fun convert(helper: BaseViewHolder, item: MyDollBean.Doll) {
            helper.setText(R.id.doll_name, item.machineName)
            helper.setText(R.id.doll_num, item.diamonds.toString())
            val img = helper.getView<ImageView>(R.id.doll_img)
            var imageUrl = item.machineImage
            if (imageUrl != null && !TextUtils.isEmpty(imageUrl)) {
                // Relative image paths are joined to the configured image base URL. Values that
                // already start with "http" are used as they are.
                if (!imageUrl.startsWith("http")) {
                    imageUrl = AppConfig.imageBaseUrl() + imageUrl
                }
                GlideImageLoader.getInstance().loadImage(mContext, imageUrl, img)
            }
            val checkBox = helper.getView<CheckBox>(R.id.check_doll)
            // Set on every bind, so a reused view shows this item's state and not the last item's.
            checkBox.isChecked = item.checked
        }

    }


}

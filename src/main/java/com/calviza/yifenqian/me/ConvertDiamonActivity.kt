/*
 * Confirms turning a list of dolls into diamonds. onActivityReady reads "list" and "balance" from
 * the extras, builds the title, buttons and list, and then shows the doll count, the summed
 * diamonds, the current balance and the balance after the exchange. The list first shows a preview
 * of at most three dolls, and a toggle button swaps the adapter data between the preview and the
 * full list. The exchange button disables itself and sends the doll ids and the displayed total to
 * convertDiamon. On success it shows a toast, finishes after one second and posts a RefreshEvent.
 * On failure it re-enables itself.
 */
package com.calviza.yifenqian.me

import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.activity.base.BaseActivity
import app.util.AppConfig
import app.util.GlideImageLoader
import app.util.RecyclerDividerDecoration
import app.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.calviza.yifenqian.R
import com.calviza.yifenqian.bean.MyDollBean
import com.calviza.yifenqian.http.RetrofitService
import com.calviza.yifenqian.http.response.HttpResult
import com.calviza.yifenqian.http.response.MyCallback
import event.RefreshEvent
import org.greenrobot.eventbus.EventBus
import format.NumberFormatUtil

class ConvertDiamonActivity : BaseActivity() {

    /**
     * Created in initList; the button handlers dereference it with !!, so they rely on initList
     * having run.
     */
    private  var adapter: DollAdapter ?=null
    /**
     * Holds either the first three dolls or, with three or fewer, the same list object as dolls.
     */
    private var previewDolls: ArrayList<MyDollBean.Doll> ?=null
    /**
     * Stays 0 when the activity was started without extras.
     */
    private var balance :Float  = 0f;
    /**
     * Dereferenced with !! throughout, so the launching code must put a "list" entry in the
     * extras.
     */
    private var dolls: ArrayList<MyDollBean.Doll> ?= null
    /**
     * Starts true while the preview is on screen, so the first tap takes the true branch and shows
     * the full list.
     */
    private var expanded = true

    override fun initData() {
        setContentLayoutId(R.layout.activity_convert_diamon)
    }


    override fun onActivityReady() {
        super.onActivityReady()
        if(getExtraData() != null){
            // The cast is unchecked; the element type of the serialized list is not verified here.
            dolls = getExtraData()!!.getSerializable("list") as ArrayList<MyDollBean.Doll>
            balance  = getExtraData()!!.getFloat("balance")
        }

        initTitle()
        initButtons()
        initList()

        findViewById<TextView>(R.id.total_count).text = "共" + dolls!!.size + "件商品"
        // Dolls worth 5, 10 and 20 diamonds give a total of 35.
        var diamond = 0
        for( i in 0 until dolls!!.size){
            diamond += dolls !!.get(i).diamonds
        }
        findViewById<TextView>(R.id.total_diam).text = diamond.toString()
        findViewById<TextView>(R.id.current_diamond).text = NumberFormatUtil.floatToInt(balance).toString()
        // With a balance that floatToInt turns into 12 and a total of 35, the screen shows 47.
        findViewById<TextView>(R.id.duihuan_after).text = (NumberFormatUtil.floatToInt(balance) + diamond).toString()
    }

    private fun initTitle(){
        findViewById<TextView>(R.id.txt_title).text = resources.getString(R.string.yyconvert_zhuanshiyy)
        findViewById<LinearLayout>(R.id.img_back).setOnClickListener {
            finish()
        }
    }

    private fun initButtons(){

        findViewById<TextView>(R.id.down_btn).setOnClickListener {
            if(expanded){
                expanded = false
                // setCompoundDrawables uses the drawable's bounds, so they must be set first or
                // the icon is drawn with zero size.
                val icon = resources.getDrawable(R.mipmap.yertyre)
                icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight())
                findViewById<TextView>(R.id.down_btn).setCompoundDrawables(null, null, icon, null)
                adapter!!.setNewData(dolls)
                findViewById<TextView>(R.id.down_btn).text = resources.getString(R.string.click_close)
            }else{
                expanded = true
                val icon = resources.getDrawable(R.mipmap.vbncv)
                icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight())
                findViewById<TextView>(R.id.down_btn).setCompoundDrawables(null, null, icon, null)
                adapter!!.setNewData(previewDolls)
                findViewById<TextView>(R.id.down_btn).text = resources.getString(R.string.open_more)
            }
        }

        findViewById<TextView>(R.id.duihuan_btn).setOnClickListener {
            // Blocks a second request while one is in flight. Only onFailed re-enables the button;
            // success leaves it disabled until finish.
            if(!findViewById<TextView>(R.id.duihuan_btn).isClickable){
                return@setOnClickListener
            }
            findViewById<TextView>(R.id.duihuan_btn).isClickable = false
            // Each doll id is put in front of the previous ones; only a single id goes without a trailing comma
            var exchange:String  =  ""
            // Ids 7 and 9 give "7," after the first pass and "9,7," after the second.
            for( i in 0 until dolls!!.size){
                if(i <= 0 && i >= dolls!!.size - 1){
                    exchange = dolls!!.get(i).id.toString()+exchange
                }else{
                    exchange = dolls!!.get(i).id.toString()+","+exchange
                }
            }
            // The total is read back from the TextView filled in onActivityReady, so the server
            // gets the same sum the user saw.
            val diamonds = findViewById<TextView>(R.id.total_diam).text.toString()
            RetrofitService.createAPINoCache().convertDiamon(exchange,diamonds).enqueue(object:MyCallback<Any,HttpResult<Any>>(){
                override fun onSuccess(bean: Any?) {
                    ToastUtils.show("兑换成功")
                    // The one-second delay keeps the toast visible before the screen closes; the
                    // RefreshEvent goes out right after finish().
                    findViewById<TextView>(R.id.duihuan_btn).postDelayed(Runnable {
                        this@ConvertDiamonActivity.finish()
                        EventBus.getDefault().post(RefreshEvent())
                    },1000)
                }

                // Nothing happens here, and the button stays disabled.
                override fun onAutoLogin() {
                }

                override fun onFailed(ctx: HttpResult.ErrorCtx?) {
                    if (ctx != null && ctx!!.errorMsg != null) {
                        ToastUtils.show(ctx.errorMsg)
                    }
                    findViewById<TextView>(R.id.duihuan_btn).isClickable = true
                }

            })

        }
    }

    private fun initList(){
        findViewById<RecyclerView>(R.id.convert_list).layoutManager = LinearLayoutManager(this)
        // With more than three dolls only the first three are listed until the toggle button is used
        previewDolls =  ArrayList<MyDollBean.Doll>()
        // Five dolls give a preview of dolls 0–2 and a visible toggle; three dolls show the whole
        // list with the toggle hidden.
        if(dolls!!.size > 3){
            findViewById<TextView>(R.id.down_btn).visibility = View.VISIBLE
            for (i in 0 until 3) {
                previewDolls!!.add(dolls!!.get(i))
            }
        }else{
            findViewById<TextView>(R.id.down_btn).visibility = View.GONE
            previewDolls = dolls
        }
        Log.i("test"," size= " + previewDolls!!.size)
        adapter = DollAdapter(previewDolls)
        findViewById<RecyclerView>(R.id.convert_list).addItemDecoration(
            RecyclerDividerDecoration(this, LinearLayoutManager.VERTICAL, R.drawable.recycler_line_sha, 0)
        )
        findViewById<RecyclerView>(R.id.convert_list).setAdapter(adapter)
    }

    /**
     * Binds each doll's name, image and diamond count into convert_diamond_item rows.
     */
    private class DollAdapter(data: MutableList<MyDollBean.Doll>?) :
        BaseQuickAdapter<MyDollBean.Doll?, BaseViewHolder>(
            R.layout.convert_diamond_item, data
        ) {

        override fun convert(helper: BaseViewHolder?, item: MyDollBean.Doll?) {

            // Only the row at position 0 shows bg_color; other rows hide it explicitly because
            // recycled views may still have it visible.
            val pos = helper!!.layoutPosition
            if(pos != null && pos == 0){
                val cl = helper.getView<View>(R.id.bg_color)
                    cl.visibility = View.VISIBLE
            }else{
                helper.getView<View>(R.id.bg_color).visibility = View.GONE
            }

            helper.setText(R.id.name,item!!.machineName)
            val imageView = helper.getView<ImageView>(R.id.image)
            var image = item!!.machineImage
            if (image != null && !TextUtils.isEmpty(image)) {
                // Relative image names get the same image base URL prefix as in AddWxActivity.
                if (!image.contains("http")) {
                    image = AppConfig.imageBaseUrl() + image
                }
                GlideImageLoader.getInstance().loadImage(mContext, image, imageView)
            }
            helper.setText(R.id.diamond_count, item!!.diamonds.toString())
        }
    }


}

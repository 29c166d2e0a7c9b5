/*
 * Base activity for subclasses that supply their layout and setup through hooks. onCreate runs a
 * fixed sequence: it reads the launch Bundle, calls initData, inflates the layout id chosen there,
 * binds views with ButterKnife, adds a hidden progress bar, calls onActivityReady, then registers
 * with the ResetApplication instance; onDestroy undoes the registration and the binding.
 * Navigation helpers start other activities and pass extras under a single key. On Android 8.0
 * with a translucent or floating theme, orientation locking is suppressed through reflection.
 */
package app.activity.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import butterknife.ButterKnife
import butterknife.Unbinder
import com.calviza.yifenqian.ResetApplication
import com.calviza.yifenqian.splash.LoginListActiviy
import androidx.appcompat.app.AppCompatActivity

/**
 * Activity基类
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * Created in onCreate with visibility GONE; null until then.
     */
    private var progressBar: ProgressBar? = null
    private var app: ResetApplication? = null
    private var extraData: Bundle? = null //启动参数
    private var contentLayoutId: Int? = null
    private var activity: AppCompatActivity? = null
    private var unbinder: Unbinder? = null

    /**
     * 启动另一个Activiy
     */
    protected fun launchActivity(context: Context, claz: Class<*>) {
        launchActivityWithExtras(context, null, claz)
    }

    /**
     * 获取附带的额外的数据
     */
    protected fun getExtraData(): Bundle? {
        return extraData
    }

    /**
     * Does nothing while app is null, which holds until onCreate assigns it; onCreate calls this
     * last.
     */
    fun registerWithApp() {
        app?.register(activity)
    }

    fun unregisterFromApp() {
        app?.unregister(activity)
    }

    protected fun getProgressBar(): ProgressBar? {
        return progressBar
    }

    fun notifyAppActive() {
        app?.finishAllActivities()
    }

    open fun onActivityReady() {
        //nothing
    }

    protected fun setContentLayoutId(contentLayoutId: Int?) {
        this.contentLayoutId = contentLayoutId
    }

    /**
     * 通过反射判断当前主题是否为透明或浮动窗口
     */
    open fun isTranslucent(): Boolean {
        // Reads the internal Window styleable array by reflection, resolves it against the current
        // theme and passes the values to the hidden static ActivityInfo.isTranslucentOrFloating;
        // any reflection failure is printed and the result stays false.
        var isTranslucent = false
        try {
            val clazz = Class.forName("com.android.internal.R\$styleable")
            val styleableRes = clazz.getField("Window").get(null) as IntArray
            val typedArray = obtainStyledAttributes(styleableRes)

            val method = ActivityInfo::class.java.getMethod("isTranslucentOrFloating", TypedArray::class.java)
            method.isAccessible = true
            isTranslucent = method.invoke(null, typedArray) as Boolean
            typedArray.recycle()
            method.isAccessible = false
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return isTranslucent
    }

    protected fun getActivity(): AppCompatActivity? {
        return activity
    }

    /**
     * 跳转到登录页面
     */
    protected fun launchLoginActivity() {
        launchActivity(this, LoginListActiviy::class.java)
    }

    /**
     * 通过反射将mActivityInfo的屏幕方向改为未指定
     */
    open fun unlockOrientation(): Boolean {
        try {
            // Writes SCREEN_ORIENTATION_UNSPECIFIED into the private mActivityInfo field of
            // Activity; returns false if the field cannot be read or cast.
            val activityInfoField = Activity::class.java.getDeclaredField("mActivityInfo")
            activityInfoField.isAccessible = true
            val activityInfo = activityInfoField.get(this)
            (activityInfo as ActivityInfo).screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            activityInfoField.isAccessible = false
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * 跳转到另一个界面
     *
     * @param from    上下文
     * @param extras  传递的数据(可以为空)
     * @param claz    要跳转的界面
     */
    protected fun launchActivityWithExtras(from: Context, extras: Bundle?, claz: Class<*>) {
        val intent = Intent(from, claz)
        // The key "data" is the one onCreate reads, so a Bundle passed here becomes the target's
        // getExtraData(); with null extras the target sees null.
        if (extras != null)
            intent.putExtra("data", extras)
        startActivity(intent)
    }

    /**
     * 初始化数据
     */
    abstract fun initData()

    /**
     * 增加加载数据时的进度条，内部初始化ProgressBar
     *
     * @param act         Activity
     */
    protected fun addProgressBar(act: AppCompatActivity, indeterminateDrawable: Drawable?): ProgressBar {
        // Assumes the content root is a FrameLayout; the bar is centered over the content and
        // starts GONE, so callers must make it visible themselves.
        val content = act.findViewById<View>(android.R.id.content) as FrameLayout
        val flp = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        flp.gravity = Gravity.CENTER
        val bar = ProgressBar(act)
        bar.visibility = View.GONE
        bar.layoutParams = flp
        if (indeterminateDrawable != null)
            bar.indeterminateDrawable = indeterminateDrawable
        content.addView(bar)
        // 返回进度条
        return bar
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Android 8.0 上透明主题时解除方向锁定
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucent()) {
            unlockOrientation()
        }
        super.onCreate(savedInstanceState)
        // Set before initData(), so getExtraData() works there. Null when the activity was
        // launched without extras.
        extraData = intent.getBundleExtra("data")
        //初始化数据
        initData()
        setContentView(contentLayoutId!!)
        // Binding must follow setContentView so the annotated views exist.
        unbinder = ButterKnife.bind(this)
        progressBar = addProgressBar(this, null)
        activity = this
        if (null == app) {
            app = this.application as ResetApplication
        }
        // By this point views, progress bar, activity and app are all set.
        onActivityReady()
        registerWithApp()
    }

    override fun onDestroy() {
        // Unregisters before the framework teardown; views are unbound only after super.onDestroy
        // returns.
        unregisterFromApp()
        super.onDestroy()
        unbinder?.unbind()
    }

    override fun setRequestedOrientation(requestedOrientation: Int) {
        // On API 26 with a translucent theme, orientation requests are silently dropped, matching
        // the unlock done in onCreate.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucent()) {

        } else {
            super.setRequestedOrientation(requestedOrientation)
        }
    }
}

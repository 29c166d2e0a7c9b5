/*
 * Runs a remote grab-machine play screen: two live video players (front and side cameras), a
 * refresh of user and machine data, and a Netty client that carries queue, catch and stop
 * commands. Each onResume calls refreshData, which zips the user-info and machine-detail requests;
 * combineUserAndMachine stores the user fields and onMachineDetailLoaded sets the video paths.
 * Whichever player reports prepared second calls prepareCatch to size the views and show the
 * active camera. A tap on the ready button goes through checkBalanceAndCatch to a queue or catch
 * command, and server replies come back as EventBus events that start the 30-second countdown,
 * deduct the coin price and show the result. The flags queued, catchSucceeded, catchPending and
 * clickReady are shared by these steps and decide which command the next tap or teardown sends.
 */
package com.calviza.yifenqian.play

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import player.PlayerListener
import music.BgMusicPlayer
import music.BgSoundPlayer
import adapter.TabPagerAdapter
import event.CancelEvent
import event.GetDollEvent
import event.LineEvent
import event.StartSuccessEvent
import client.NettyClient
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import app.util.AppConfig
import app.util.LogUtil
import util.NettyMessages
import util.SpHelper
import app.util.ToastUtils
import app.util.UserManager

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.calviza.yifenqian.R
import com.calviza.yifenqian.ResetApplication
import com.calviza.yifenqian.hpage.bean.PersonalBean
import com.calviza.yifenqian.http.RetrofitService
import com.calviza.yifenqian.http.response.HttpResult
import com.calviza.yifenqian.http.response.MyCallback
import com.calviza.yifenqian.me.AddWechatActivity
import com.calviza.yifenqian.me.ChatActivity
import com.calviza.yifenqian.me.MyInvitateCodeActivity
import com.calviza.yifenqian.me.RechargeActivity
import com.calviza.yifenqian.me.bean.ChatDtlPageBean
import com.calviza.yifenqian.me.bean.Empty
import com.calviza.yifenqian.play.bean.MachineDetailBean
import com.calviza.yifenqian.play.bean.UserInfoBean
import com.calviza.yifenqian.play.fragment.DollDetailFragment
import com.calviza.yifenqian.play.fragment.RecentCatchFragment
import com.calviza.yifenqian.play.netty.NettyService
import com.calviza.yifenqian.play.view.CatchSuccessDialog
import com.calviza.yifenqian.play.view.VideoPlayerIJK
import com.calviza.yifenqian.splash.LoginListActiviy

import io.netty.channel.ChannelFuture

import java.util.Random

import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import tv.danmaku.ijk.media.player.IMediaPlayer

/**
 * Screen state lives in the fields below; every handler that touches views runs on the main
 * thread, either directly or through EventBus ThreadMode.MAIN and AndroidSchedulers.mainThread().
 */
class CatchDollKotlinCustomActivity : PlayBaseActivity() {
    /**
     * sideReady and frontReady form a two-player handshake: the first player to prepare sets its
     * own flag, and the second one sees the other flag and calls prepareCatch.
     */
    var sideReady: Boolean = false
    var frontReady: Boolean = false
    /**
     * Loaded from the user info on each refresh and lowered locally by coin in startSuccess;
     * checkBalanceAndCatch compares it with coin before any command is sent.
     */
    private var balance: Int = 0
    private var machineDetailCall: Observable<HttpResult<MachineDetailBean>>? = null
    /**
     * 0 means the membership query has not been sent, refreshData sets 2 while it is pending or
     * after it fails, and 1 after success or once a dialog button is pressed; the reward prompts
     * in checkBalanceAndCatch appear only at 2.
     */
    var wechatStatus: Int = 0
    private var userInfoCall: Observable<HttpResult<UserInfoBean>>? = null
    /**
     * Holds one subscription per refreshData call and is cleared in onDestroy.
     */
    private val subscriptions: CompositeDisposable = CompositeDisposable()
    private var musicStopped: Boolean = false
    /**
     * True for 2 s after a queue message is sent (or until a CancelEvent), so repeated taps in
     * that window do not resend it.
     */
    private var catchPending: Boolean = false
    private var userInfo: UserInfoBean? = null
    /**
     * Measured in prepareCatch from the parent of the front player and used as the base for
     * vertical crop values in the adjust methods.
     */
    private var cameraHeight: Int = 0
    /**
     * True between onStop and the next onResume.
     */
    private var stopped: Boolean = false
    private var userId: Int = 0
    /**
     * Loaded from the user info and lowered by one each time the message dialog is shown.
     */
    private var msgTimeLeft: Int = 0
    /**
     * Set once StartSuccessEvent is handled and cleared by resetAfterCatch or CancelEvent; it
     * stops a repeated start event from deducting the price twice, and onDestroy uses it to choose
     * which message to send.
     */
    @Volatile
    private var catchSucceeded: Boolean = false
    var inviteStatus: Int = 0
    private var excursionUnit: Int = 0
    /**
     * Set by LineEvent and 800 ms after a start success, cleared by resetAfterCatch and
     * CancelEvent; while set, a tap on ready sends the queue message instead of a catch command.
     */
    @Volatile
    private var queued: Boolean = false
    private lateinit var machineDetail: MachineDetailBean
    /**
     * True for 2 s after a catch command is sent, so further taps in that window return early.
     */
    private var clickReady: Boolean = false
    private val handler: Handler = Handler()
    /**
     * 1 while the front camera is shown, 2 while the side camera is shown.
     */
    private var cameraSwapState: Int = 1
    /**
     * Replaced by the machine number from the machine detail once it loads.
     */
    private var machineNo: String = "861694033914919"
    /**
     * Replaced in readIntentExtras when the intent carries a nonzero machineId.
     */
    private var machineId: Int = 3
    private var vcrUrl: String = ""
    /**
     * Read from the system property video.host, with the literal as fallback; readIntentExtras may
     * replace it with the intent's VideoIP.
     */
    private var videoServerIp: String = System.getProperty("video.host", "203.0.113.10")
    /**
     * Price of one play; replaced by the machine detail's coin once it loads.
     */
    private var coin: Int = 8888
    private var message: String = ""
    /**
     * Shared touch listener of the four direction buttons; its isCatching flag also gates
     * startCatch and its cameraCode follows the camera swap.
     */
    private val moveController: MoveController = MoveController()
    /**
     * These three preferences are read once when the activity is constructed, so a change made
     * elsewhere only applies to the next instance.
     */
    private val playBgMusic: Boolean = SpHelper.getBoolean("isPlayBgMusic", true)
    private val playBgSound: Boolean = SpHelper.getBoolean("isPlayBgSound", true)
    private val chatMsgBlocked: Boolean = SpHelper.getBoolean("butuisong", false)
    private val detailFragment: DollDetailFragment = DollDetailFragment.newInstance()
    /**
     * Counts down 30 s in 1-second ticks; when it runs out without a manual catch, onFinish
     * triggers the catch itself.
     */
    private val catchTimer: CountDownTimer = object : CountDownTimer(30000, 1000) {
        override fun onTick(l: Long) {
            // Integer division drops the fraction, so 12,400 ms left shows as "12s".
            val remaining = l / 1000
            this@CatchDollKotlinCustomActivity.findViewById<TextView>(R.id.txt_time).text =
                remaining.toString() + "s"
        }

        // Reached only when the timer is not cancelled; startCatch cancels it on a manual catch.
        override fun onFinish() {
            this@CatchDollKotlinCustomActivity.findViewById<TextView>(R.id.txt_time).text =
                "抓取中"
            this@CatchDollKotlinCustomActivity.startCatch()
        }
    }
    /**
     * Used for the 2-second re-enable delays of the ready button and of clickReady.
     */
    private val delayHandler: Handler = Handler()
    /**
     * May hold a relative path until onMachineDetailLoaded prefixes it with the image base URL.
     */
    private var headImageUrl: String? = ""
    private var dollName: String = ""

    private fun loadVideoStreams(machineDetail: MachineDetailBean) {
        val videoPlayerIJK_side: VideoPlayerIJK
        val sideUrl: String
        if (machineDetail.getNewFrontStreamKeyFull() == null || machineDetail.getNewFrontStreamKeyFull().length <= 1) {
            this.findViewById<VideoPlayerIJK>(R.id.videoPlayerIJK_front).setVideoPath("rtmp://" + this.videoServerIp + ":8080/live/" + machineDetail.getNewFrontCameraUrl())
            videoPlayerIJK_side =
                this.findViewById<VideoPlayerIJK>(R.id.videoPlayerIJK_side)
            sideUrl = "rtmp://" + this.videoServerIp + ":8080/live/" + machineDetail.getNewSideCameraUrl()
        } else {
            this.findViewById<VideoPlayerIJK>(R.id.videoPlayerIJK_front).setVideoPath(
                machineDetail.getNewFrontStreamKeyFull()
            )
            videoPlayerIJK_side = this.findViewById<VideoPlayerIJK>(R.id.videoPlayerIJK_side)
            sideUrl = machineDetail.getNewSideStreamKeyFull()
        }
        videoPlayerIJK_side.setVideoPath(sideUrl)
        // Background sound starts as soon as the paths are set, before either player has prepared.
        if (this.playBgSound) {
            BgSoundPlayer.play(this)
        }
    }

    /**
     * Attaches listeners to both players; only onPrepared drives the screen, and the other
     * callbacks only log or return true.
     */
    private fun setupVideoListeners() {
        this.findViewById<VideoPlayerIJK>(R.id.videoPlayerIJK_front).setListener(object :
            PlayerListener {

            override fun onPrepared(iMediaPlayer: IMediaPlayer) {
                LogUtil.i("onPrepared front")
                // Example: side prepares first and sets sideReady; the front callback then sees
                // sideReady with frontReady still false and calls prepareCatch, leaving frontReady
                // false.
                if (this@CatchDollKotlinCustomActivity.sideReady && !this@CatchDollKotlinCustomActivity.frontReady) {
                    this@CatchDollKotlinCustomActivity.prepareCatch()
                } else {
                    this@CatchDollKotlinCustomActivity.frontReady = true
                }
            }

            override fun onError(iMediaPlayer: IMediaPlayer, i: Int, i2: Int): Boolean {
                LogUtil.i("onError front")
                return true
            }

            override fun onVideoSizeChanged(
                iMediaPlayer: IMediaPlayer,
                i: Int,
                i2: Int,
                i3: Int,
                i4: Int
            ) {
                LogUtil.i("width==" + i + "height==" + i2 + "sarNum==" + i3 + "sarDen==" + i4)
            }

            override fun onBufferingUpdate(iMediaPlayer: IMediaPlayer, i: Int) {
                // video buffering progress
            }

            override fun onSeekComplete(iMediaPlayer: IMediaPlayer) {
                // seek complete — nothing to do
            }

            override fun onInfo(iMediaPlayer: IMediaPlayer, i: Int, i2: Int): Boolean {
                return true
            }

            override fun onCompletion(iMediaPlayer: IMediaPlayer) {
                // video completed
            }
        })

        this.findViewById<VideoPlayerIJK>(R.id.videoPlayerIJK_side).setListener(object :
            PlayerListener {
            override fun onBufferingUpdate(iMediaPlayer: IMediaPlayer, i: Int) {
                // side video buffering — ignored
            }

            override fun onCompletion(iMediaPlayer: IMediaPlayer) {
                // side clip finished
            }

            override fun onPrepared(iMediaPlayer: IMediaPlayer) {
                LogUtil.i("onPrepared slide")
                // The side check is posted to the UI thread because prepareCatch reads view sizes
                // and changes layout params.
                this@CatchDollKotlinCustomActivity.runOnUiThread {
                    if (this@CatchDollKotlinCustomActivity.frontReady && !this@CatchDollKotlinCustomActivity.sideReady) {
                        this@CatchDollKotlinCustomActivity.prepareCatch()
                    } else {
                        this@CatchDollKotlinCustomActivity.sideReady = true
                    }
                }
            }

            override fun onSeekComplete(iMediaPlayer: IMediaPlayer) {
                // side video seek done — nothing to do
            }

            override fun onError(iMediaPlayer: IMediaPlayer, i: Int, i2: Int): Boolean {
                return true
            }

            override fun onInfo(iMediaPlayer: IMediaPlayer, i: Int, i2: Int): Boolean {
                return true
            }

            override fun onVideoSizeChanged(
                iMediaPlayer: IMediaPlayer,
                i: Int,
                i2: Int,
                i3: Int,
                i4: Int
            ) {
                LogUtil.d("width==" + i + "height==" + i2 + "sarNum==" + i3 + "sarDen==" + i4)
            }
        })
    }

    /**
     * Runs on the main thread with the machine result after combineUserAndMachine has stored the
     * user fields; the balance label and image prefix are updated even when the machine request
     * failed.
     */
    private fun onMachineDetailLoaded(httpResult: HttpResult<MachineDetailBean>) {
        LogUtil.d(httpResult.toString())
        this.findViewById<TextView>(R.id.txt_balance).text = "" + this.balance
        // Ensure headImageUrl has a full URL prefix
        if (!TextUtils.isEmpty(this.headImageUrl) && !this.headImageUrl!!.startsWith("http")) {
            // Only values that do not already start with http get the prefix, so a relative path
            // such as a.png becomes the base URL followed by a.png.
            this.headImageUrl = AppConfig.imageBaseUrl() + this.headImageUrl
        }
        if (httpResult.isSuccess) {
            // machineDetail is lateinit and is assigned here before loadVideoStreams, so the
            // player callbacks that lead to prepareCatch can only run after it is set.
            this.machineDetail = httpResult.resultData as MachineDetailBean
            this.machineDetail.getFrontCameraUrl().split("/")
            this.machineNo = this.machineDetail.getMachineNo()
            // A null vcrurl keeps the previous vcrUrl.
            if (this.machineDetail.vcrurl != null) {
                this.vcrUrl = this.machineDetail.vcrurl
            }
            this.dollName = this.machineDetail.getName()
            this.findViewById<TextView>(R.id.tv_mine_title).text = this.machineDetail.getName()
            this.coin = this.machineDetail.getCoin()
            if (this.findViewById<TextView>(R.id.txt_expenditure_jewel1) != null) {
                this.findViewById<TextView>(R.id.txt_expenditure_jewel1).text = "" + this.coin
            }
            this.loadVideoStreams(this.machineDetail)
            // Between onStop and the next onResume the detail fragment is not refreshed, and
            // prepareCatch skips the camera adjustment.
            if (!this.stopped) {
                this.detailFragment.setMachineDetail(this.machineDetail)
            }
        }
        if (!this.chatMsgBlocked && this.msgTimeLeft > 0) {
            if (this.message.isNotEmpty()) {
                // combineUserAndMachine reloads msgTimeLeft from the user info on every refresh,
                // so this local decrement lasts only until the next refresh; the updateMsgTime
                // call reports the showing and its result is ignored.
                this.msgTimeLeft--
                RetrofitService.createAPINoCache().updateMsgTime()
                    .enqueue(object :
                        com.calviza.yifenqian.http.response.MyCallback<Empty, com.calviza.yifenqian.http.response.HttpResult<Empty>>() {
                        override fun onSuccess(empty: Empty?) {}
                        override fun onAutoLogin() {}
                        override fun onFailed(errorCtx: HttpResult.ErrorCtx?) {}
                    })
                // A message that is a URL is replaced by a text that points the user to the
                // customer-service centre.
                if (this.message.startsWith("http")) {
                    this.message = "收到图片消息请去客服中心查看"
                }
                val builder: AlertDialog.Builder = AlertDialog.Builder((this))
                builder.setTitle("消息")
                    .setMessage(this.message)
                    .setPositiveButton(
                        "确定"
                    ) { dialog, which ->
                        dismissDialog(
                            dialog,
                            which
                        )
                    }
                val create: AlertDialog = builder.create()
                if (!create.isShowing()) {
                    create.show()
                    // AlertDialog only creates its buttons once shown, so the button styling has
                    // to follow show().
                    val button: Button = create.getButton(DialogInterface.BUTTON_POSITIVE)
                    button.setBackgroundColor(Color.parseColor("#a9ff0a"))
                    button.setTextColor(Color.parseColor("#000000"))
                    button.invalidate()
                }
            }
        }
    }

    /**
     * Switches from the ready layout to the catching layout and refreshes the price label.
     */
    private fun showCatchingUi() {
        this.findViewById<TextView>(R.id.txt_time).visibility = android.view.View.VISIBLE
        this.findViewById<LinearLayout>(R.id.ll_txt_time).visibility =
            android.view.View.VISIBLE
        this.findViewById<LinearLayout>(R.id.ll_catch).visibility =
            android.view.View.VISIBLE
        this.findViewById<TextView>(R.id.txt_expenditure_jewel1).text = "" + this.coin
        this.findViewById<RelativeLayout>(R.id.rl_ready).visibility = android.view.View.GONE
    }

    /**
     * Starts the 30-second catchTimer; called from startSuccess.
     */
    private fun startCountdown() {
        this.catchTimer.start()
    }

    /**
     * Zip combiner for refreshData: runs on the thread of the last emitting request, not the main
     * thread, stores the user fields when the user call succeeded and returns the machine result
     * unchanged, so a failed user call leaves the previous user values in place.
     */
    private fun combineUserAndMachine(
        userHttp: HttpResult<UserInfoBean>,
        machineHttp: HttpResult<MachineDetailBean>
    ): HttpResult<MachineDetailBean> {
        if (userHttp.isSuccess) {
            val user: UserInfoBean = userHttp.resultData as UserInfoBean
            this.userInfo = user
            this.balance = user.getBalance()
            this.userId = user.getUserId()
            this.message = user.getMsg()
            this.msgTimeLeft = user.getMsgtime()
            // deviceNo and headImage overwrite earlier values only when present.
            val deviceNo: String? = user.getDeviceNo()
            if (deviceNo != null) {
                UserManager.setDeviceNo(deviceNo)
            }
            val headImage: String? = user.getHeadImage()
            if (headImage != null) {
                this.headImageUrl = headImage
            }
        }
        return machineHttp
    }

    /**
     * Both video streams are ready: adjusts the camera views and shows the active one.
     */
    private fun prepareCatch() {
        // The camera area sets the scale of the adjustments: its height, and a hundredth of its width.
        val cameraArea: View = this.findViewById<View>(R.id.videoPlayerIJK_front).parent as View
        this.cameraHeight = cameraArea.height
        // A hundredth of the width in whole pixels, for example width 1080 gives 10, and width 99
        // gives 0, which cancels every horizontal offset.
        this.excursionUnit = cameraArea.width / 100
        if (!this.stopped) {
            this.adjustCameraViews(this.machineDetail)
        }
        // Runs even while stopped, so the active camera is shown at full width either way.
        this.swapVideoSizes()
    }

    /**
     * Adjusts only when both adjustment objects exist, because adjustSideVideo reads the front
     * values as well; if either is missing, neither view is moved.
     */
    private fun adjustCameraViews(machineDetail: MachineDetailBean) {
        val sideCameraAdjustJson: MachineDetailBean.SideCameraAdjustJsonBean? = machineDetail.getSideCameraAdjustJson()
        val frontCameraAdjustJson: MachineDetailBean.FrontCameraAdjustJsonBean? = machineDetail.getFrontCameraAdjustJson()
        if (sideCameraAdjustJson != null && frontCameraAdjustJson != null) {
            this.adjustFrontVideo(machineDetail)
            this.adjustSideVideo(machineDetail)
        }
    }

    /**
     * Reassigning layoutParams is what makes the view lay out again with the new width.
     */
    private fun setViewWidth(view: View, width: Int) {
        val layoutParams: ViewGroup.LayoutParams = view.layoutParams
        layoutParams.width = width
        view.layoutParams = layoutParams
    }

    /**
     * Reached 6 s after startCatch; clearing queued and catchSucceeded means the next tap on ready
     * sends a fresh catch command rather than the queue message.
     */
    private fun resetAfterCatch() {
        this.hideCatchLayout()
        this.queued = false
        this.catchSucceeded = false
        if (this.playBgMusic) {
            BgMusicPlayer.reset()
        }
    }

    /**
     * Order matters: balance check first, then optional reward prompts, then either the queue
     * message (when queued) or a connect plus catch command, each path debounced for 2 s by its
     * own flag.
     */
    private fun checkBalanceAndCatch() {
        // 检查余额和公众号状态
        if (this.coin > this.balance) {
            // refreshData only starts a refresh of user and machine data. The second
            // comparison uses whatever balance holds at that moment.
            this.refreshData()
            if (this.coin > this.balance) {
                // Not logged in goes to the login screen; a logged-in user gets the dialog only
                // when wechatStatus is 2 and userId is above 700000, for example 700001, and
                // otherwise only a toast.
                if (UserManager.getPersonalBean() == null) {
                    ToastUtils.show("请先登录再进行操作")
                    this.startActivity(
                        Intent(
                            this.context,
                            LoginListActiviy::class.java
                        )
                    )
                } else if (this.wechatStatus != 2 || this.userId <= 700000) {
                    ToastUtils.show("您已经没有余额，或者没有登陆")
                } else {
                    val builder: AlertDialog.Builder = AlertDialog.Builder((this))
                    builder.setTitle("您已经没有余额，或者没有登陆")
                    builder.setMessage("可以添加官微（奖励20铜板）了解领取福利方法，机器问题也可以找官微处理，官微服务人数众多会延迟服务，点击确认去添加(此提醒可让客服关闭)")
                    builder.setPositiveButton(
                        "确认"
                    ) { dialog, which ->
                        openAddWechatBalance(
                            dialog,
                            which
                        )
                    }
                    builder.setNegativeButton(
                        "取消"
                    ) { dialog, which ->
                        onDeclineWechatAdd(
                            dialog,
                            which
                        )
                    }
                    val create: AlertDialog = builder.create()
                    if (!create.isShowing()) {
                        create.show()
                        val negativeButton: Button = create.getButton(DialogInterface.BUTTON_NEGATIVE)
                        val positiveButton: Button = create.getButton(DialogInterface.BUTTON_POSITIVE)
                        negativeButton.setBackgroundColor(Color.parseColor("#17D0A2"))
                        negativeButton.setTextColor(Color.parseColor("#000000"))
                        positiveButton.setBackgroundColor(Color.parseColor("#a9ff0a"))
                        positiveButton.setTextColor(Color.parseColor("#000000"))
                        negativeButton.invalidate()
                        positiveButton.invalidate()
                    }
                }
                // Any insufficient-balance outcome stops here, so no command is sent.
                return
            }
        }
        // A value of 0 or 1 picks which of the two reward prompts may show, so one tap shows at
        // most one of them, and only when coin is at most 1.
        val promptChoice: Int = Random().nextInt(2)
        // These prompts do not stop the flow: the queue or catch command below is still sent while
        // the dialog is open.
        if (this.coin <= 1 && this.wechatStatus == 2 && promptChoice == 0) {
            val builder: AlertDialog.Builder = AlertDialog.Builder((this))
            builder.setTitle("添加官微奖励")
            builder.setMessage("为方便快速解决问题请添加官微（奖励20铜板），机器问题也可以找官微处理，官微服务人数众多会延迟服务，点击确认去添加")
            builder.setPositiveButton(
                "确认"
            ) { dialog, which ->
                openAddWechatReward(
                    dialog,
                    which
                )
            }
            builder.setNegativeButton(
                "取消"
            ) { dialog, which ->
                onDeclineAddWechat(
                    dialog,
                    which
                )
            }
            val create: AlertDialog = builder.create()
            if (!create.isShowing()) {
                create.show()
                val negativeButton: Button = create.getButton(DialogInterface.BUTTON_NEGATIVE)
                val positiveButton: Button = create.getButton(DialogInterface.BUTTON_POSITIVE)
                negativeButton.setBackgroundColor(Color.parseColor("#17D0A2"))
                negativeButton.setTextColor(Color.parseColor("#000000"))
                positiveButton.setBackgroundColor(Color.parseColor("#a9ff0a"))
                positiveButton.setTextColor(Color.parseColor("#000000"))
                negativeButton.invalidate()
                positiveButton.invalidate()
            }
        }
        if (this.coin <= 1 && this.inviteStatus == 2 && promptChoice == 1) {
            val builder: AlertDialog.Builder = AlertDialog.Builder((this))
            builder.setTitle("邀请奖励")
            builder.setMessage("邀请好友双方都可以获得奖励，好友抓到娃娃双方都获得奖励，好友充值双方都获得奖励。点击确认马上邀请")
            builder.setPositiveButton(
                "确认"
            ) { dialog, which ->
                openInviteCode(
                    dialog,
                    which
                )
            }
            builder.setNegativeButton(
                "取消"
            ) { dialog, which ->
                onDeclineInvite(
                    dialog,
                    which
                )
            }
            val create: AlertDialog = builder.create()
            if (!create.isShowing()) {
                create.show()
                val negativeButton: Button = create.getButton(DialogInterface.BUTTON_NEGATIVE)
                val positiveButton: Button = create.getButton(DialogInterface.BUTTON_POSITIVE)
                negativeButton.setBackgroundColor(Color.parseColor("#17D0A2"))
                negativeButton.setTextColor(Color.parseColor("#000000"))
                positiveButton.setBackgroundColor(Color.parseColor("#a9ff0a"))
                positiveButton.setTextColor(Color.parseColor("#000000"))
                negativeButton.invalidate()
                positiveButton.invalidate()
            }
        }
        // When queued, the queue message is sent at most once per 2 s; catchPending is cleared
        // after that delay or by a CancelEvent.
        if (this.queued && !this.catchPending) {
            this.sendNettyMessage(NettyMessages.queueMessage())
            this.catchPending = true
            this.handler.postDelayed({ this.clearCatchPending() }, 2000)
            return
        }
        // clickReady makes repeated taps within 2 s of a catch command return here.
        if (this.clickReady) {
            return
        }
        Log.e("ccc", "点击了")
        // connect() is called on every catch attempt before the command is sent.
        NettyClient.getInstance().connect()
        this.sendCatchCommand()
        this.clickReady = true
        this.delayHandler.postDelayed({ this.resetClickReady() }, 2000)
    }

    /**
     * Applies cameraSwapState to the views without changing it; swapCameras is the method that
     * toggles the state.
     */
    private fun swapVideoSizes() {
        val hiddenVideo: VideoPlayerIJK
        val shownId: Int
        // cameraSwapState 1 shows the front view and 2 shows the side view. A width of 0 hides a
        // view.
        if (this.cameraSwapState == 1) {
            hiddenVideo = this.findViewById<VideoPlayerIJK>(R.id.videoPlayerIJK_side)
            this.setViewWidth(hiddenVideo, 0)
            shownId = R.id.videoPlayerIJK_front
        } else {
            hiddenVideo = this.findViewById<VideoPlayerIJK>(R.id.videoPlayerIJK_front)
            this.setViewWidth(hiddenVideo, 0)
            shownId = R.id.videoPlayerIJK_side
        }
        // The shown player takes the parent's full width.
        val shownVideo: VideoPlayerIJK = this.findViewById<VideoPlayerIJK>(shownId)
        this.setViewWidth(shownVideo, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    private fun logChannelFuture(future: ChannelFuture) {
        LogUtil.d(if (future.isSuccess) " ChannelFutureListener :  Success  \n" else " ChannelFutureListener :  failed  \n")
    }

    /**
     * The machine number comes from the last loaded machine detail, or the default if none has
     * loaded yet.
     */
    private fun sendCatchCommand() {
        sendNettyMessage(NettyMessages.catchMessage(this.machineNo))
    }


    /**
     * Crops the front player by enlarging it and giving it negative margins. Example: cameraHeight
     * 600, up 0.1, down 0.05 give top 60, bottom 30 and height 690; excursionUnit 10 with left 2
     * and right 3 give margins -20, -60, -30, -30. The cast requires the player's parent to be a
     * LinearLayout.
     */
    private fun adjustFrontVideo(machineDetail: MachineDetailBean) {
        val frontCameraAdjustJson: MachineDetailBean.FrontCameraAdjustJsonBean = machineDetail.getFrontCameraAdjustJson()
        val up: Float = frontCameraAdjustJson.up
        val down: Float = frontCameraAdjustJson.down
        val left: Float = frontCameraAdjustJson.left
        val right: Float = frontCameraAdjustJson.right
        val layoutParams: ViewGroup.LayoutParams =
            this.findViewById<VideoPlayerIJK>(R.id.videoPlayerIJK_front).layoutParams
        val linearParams: LinearLayout.LayoutParams = layoutParams as LinearLayout.LayoutParams
        var top = 0.0f
        var bottom = 0.0f
        // Height changes only when up or down is positive; otherwise top and bottom stay 0 and
        // only horizontal margins apply.
        if (up > 0.0f || down > 0.0f) {
            val height: Int = this.cameraHeight
            top = up * height.toFloat()
            bottom = down * height.toFloat()
            linearParams.height = (height.toFloat() + top + bottom).toInt()
        }

        val scale: Int = this.excursionUnit
        linearParams.setMargins(
            ((-(scale * left)).toInt()),
            ((-top).toInt()),
            (-(scale * right)).toInt(),
            ((-bottom).toInt())
        )
        this.findViewById<VideoPlayerIJK>(R.id.videoPlayerIJK_front).layoutParams = linearParams
    }

    /**
     * isFinishing guards against showing a dialog on an activity that is closing; the ready layout
     * is restored together with the dialog.
     */
    private fun showSuccessDialog() {
        if (!this.isFinishing) {
            CatchSuccessDialog(
                this,
                this.dollName,
                this.coin
            ).show()
            this.showReadyLayout()
        }
    }

    /**
     * Sizes the side player like the front one, but its left margin is based on the front offsets:
     * front left plus front right minus side left minus one pixel, all times excursionUnit.
     */
    private fun adjustSideVideo(machineDetail: MachineDetailBean) {
        val sideCameraAdjustJson: MachineDetailBean.SideCameraAdjustJsonBean = machineDetail.getSideCameraAdjustJson()
        val frontCameraAdjustJson: MachineDetailBean.FrontCameraAdjustJsonBean = machineDetail.getFrontCameraAdjustJson()
        val up: Float = sideCameraAdjustJson.up
        val down: Float = sideCameraAdjustJson.down
        val leftSide: Float = sideCameraAdjustJson.left
        val rightSide: Float = sideCameraAdjustJson.right
        val leftFront: Float = frontCameraAdjustJson.left
        val rightFront: Float = frontCameraAdjustJson.right
        val layoutParams: ViewGroup.LayoutParams =
            this.findViewById<VideoPlayerIJK>(R.id.videoPlayerIJK_side).layoutParams
        val linearParams: LinearLayout.LayoutParams = layoutParams as LinearLayout.LayoutParams
        var top = 0.0f
        var bottom = 0.0f
        if (up > 0.0f || down > 0.0f) {
            val height: Int = this.cameraHeight
            top = up * height.toFloat()
            bottom = down * height.toFloat()
            linearParams.height = (height.toFloat() + top + bottom).toInt()
        }
        val scaleSide: Int = this.excursionUnit
        val scaledLeftSide: Float = leftSide * scaleSide.toFloat()
        val scaledRightSide: Float = rightSide * scaleSide.toFloat()
        val scaledLeftFront: Float = leftFront * scaleSide.toFloat()
        val scaledRightFront: Float = rightFront * scaleSide.toFloat()
        LogUtil.i("leftExcursion==$scaledLeftSide")
        LogUtil.i("rightExcursion==$scaledRightSide")
        LogUtil.i("frontLeftExcursion==$scaledLeftFront")
        LogUtil.i("frontRightExcursion==$scaledRightFront")

        // Example: excursionUnit 10, front left 2, front right 3, side left 1 give 20 + 30 - 10 -
        // 1 = 39; toInt truncates toward zero.
        val totalLeft: Int = ((scaledLeftFront + scaledRightFront) - scaledLeftSide - 1).toInt()
        LogUtil.i("marginLeft==$totalLeft")
        linearParams.setMargins(
            totalLeft,
            (-top).toInt(),
            (-scaledRightSide).toInt(),
            (-bottom).toInt()
        )
        this.findViewById<VideoPlayerIJK>(R.id.videoPlayerIJK_side).layoutParams =
            linearParams
    }

    private fun dismissDialog(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    /**
     * The three hide steps and the ViewPager step repeat what showReadyLayout does, so the end
     * state equals showReadyLayout's.
     */
    private fun hideCatchLayout() {
        this.findViewById<TextView>(R.id.txt_time).visibility = android.view.View.GONE
        this.findViewById<LinearLayout>(R.id.ll_txt_time).visibility = android.view.View.GONE
        this.findViewById<LinearLayout>(R.id.ll_catch).visibility = android.view.View.GONE
        this.findViewById<ViewPager>(R.id.viewPager).visibility = android.view.View.VISIBLE
        this.showReadyLayout()
    }

    /**
     * Ready state: timer and catch controls hidden, tabs and ready button visible.
     */
    private fun showReadyLayout() {
        this.findViewById<TextView>(R.id.txt_time).visibility = android.view.View.GONE
        this.findViewById<LinearLayout>(R.id.ll_txt_time).visibility = android.view.View.GONE
        this.findViewById<LinearLayout>(R.id.ll_catch).visibility = android.view.View.GONE
        this.findViewById<ViewPager>(R.id.viewPager).visibility = android.view.View.VISIBLE
        this.findViewById<RelativeLayout>(R.id.rl_ready).visibility = android.view.View.VISIBLE
    }

    /**
     * Passes the current balance as a float inside a Bundle under the key data.
     */
    private fun openRecharge() {
        val data: Bundle = Bundle()
        data.putFloat("balance", this.balance.toFloat())
        val intent: Intent = Intent(this.context, RechargeActivity::class.java)
        val rechargeIntent: Intent = intent.putExtra("data", data)
        this.startActivity(rechargeIntent)
    }

    /**
     * The send result is only logged through logChannelFuture; a failed send is not retried.
     */
    private fun sendNettyMessage(message: ByteArray) {
        NettyClient.getInstance().sendMessage(message) { future ->
            this@CatchDollKotlinCustomActivity.logChannelFuture(future)
        }
    }

    /**
     * Called from both onStop and onDestroy, so closing the screen usually sends it twice; both
     * outcomes are ignored.
     */
    private fun notifyExitLookers() {
        RetrofitService.createAPI().exitOnLookers("" + this.machineId).enqueue(
            object : Callback<HttpResult<Empty>> {
                override fun onResponse(
                    pCall: Call<HttpResult<Empty>>,
                    pResponse: Response<HttpResult<Empty>>
                ) {
                }

                override fun onFailure(pCall: Call<HttpResult<Empty>>, pT: Throwable) {
                    // silently ignore
                }
            })
    }


    protected override fun refreshData() {
        // The two calls are created once and reused on every refreshData, which runs on each
        // onResume. combineUserAndMachine stores the user fields, then hands the machine result to
        // onMachineDetailLoaded.
        if (this.userInfoCall == null) {
            this.userInfoCall = RetrofitService.createAPINoCache().getUserInfo()
        }
        if (this.machineDetailCall == null) {
            this.machineDetailCall = RetrofitService.createAPINoCache().machineDetail(this.machineId)
        }
        // Each call subscribes again to the stored Retrofit observables, which sends new requests;
        // an error from either request reaches only the log handler, so onMachineDetailLoaded is
        // skipped for that refresh.
        this.subscriptions.add(Observable.zip(
            this.userInfoCall!!,
            this.machineDetailCall!!
        ) { user, machine ->
            (combineUserAndMachine(user, machine))
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({ httpResult ->
                this.onMachineDetailLoaded(httpResult)
            }, { error -> LogUtil.d(error.toString()) }))
        // Setting 2 before the request means the query runs once per activity while logged in;
        // success turns it into 1, and a failure leaves 2, which keeps the reward prompts
        // possible.
        if (UserManager.getPersonalBean() != null && this.wechatStatus == 0) {
            this.wechatStatus = 2
            RetrofitService.createAPINoCache().queryWechatMember("1")
                .enqueue(object :
                    MyCallback<Empty, com.calviza.yifenqian.http.response.HttpResult<Empty>>() {
                    override fun onSuccess(empty: Empty?) {
                        this@CatchDollKotlinCustomActivity.wechatStatus = 1
                    }

                    override fun onAutoLogin() {
                    }

                    override fun onFailed(errorCtx: HttpResult.ErrorCtx?) {
                        // silently ignore
                    }
                })
        }
        // Same pattern as the membership query above, for inviteStatus.
        if (UserManager.getPersonalBean() != null && this.inviteStatus == 0) {
            this.inviteStatus = 2
            RetrofitService.createAPINoCache().queryInviteMember("1")
                .enqueue(object :
                    com.calviza.yifenqian.http.response.MyCallback<Empty, com.calviza.yifenqian.http.response.HttpResult<Empty>>() {
                    override fun onSuccess(empty: Empty?) {
                        this@CatchDollKotlinCustomActivity.inviteStatus = 1
                    }

                    override fun onAutoLogin() {
                    }

                    override fun onFailed(errorCtx: HttpResult.ErrorCtx?) {
                    }
                })
        }
    }


    /**
     * The login check starts the login screen and calls finish(), which does not return from this
     * method, so the rest of the setup still runs for this instance.
     */
    override fun initViews() {
        if (UserManager.getPersonalBean() == null) {
            ToastUtils.show("请先登录再进行操作")
            startActivity(Intent(context, LoginListActiviy::class.java))
            finish()
        }
        // NettyService is started here and stopped in onDestroy.
        startService(Intent().setClass(this, NettyService::class.java))
        setupVideoListeners()
        // Fragment order must match tabTitles below, since the adapter pairs them by position.
        val fragList: ArrayList<Fragment> = arrayListOf<Fragment>()
        detailFragment.also {
            fragList.add(it)
        }
        RecentCatchFragment.newInstance(this.machineId).also {
            fragList.add(it)
        }
        val tabTitles: ArrayList<String> = arrayListOf<String>()
        tabTitles.add("娃娃详情")
        tabTitles.add("最近抓中")
        val tabAdapter: TabPagerAdapter = TabPagerAdapter(supportFragmentManager, fragList, tabTitles)
        this.findViewById<ViewPager>(R.id.viewPager).adapter = tabAdapter
        this.findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(this.findViewById<ViewPager>(R.id.viewPager))
        // Toggles the ershou preference and swaps which of two layouts is visible; startCatch
        // reads the same preference to pick its label and to send an extra stop message on a
        // second press.
        this.findViewById<LinearLayout>(R.id.ershou2222).setOnClickListener { view ->
            if (SpHelper.getBoolean("ershou", false)) {
                SpHelper.putBoolean("ershou", false)
                this@CatchDollKotlinCustomActivity.findViewById<LinearLayout>(R.id.ershou22223).visibility =
                    View.GONE
                this@CatchDollKotlinCustomActivity.findViewById<LinearLayout>(R.id.ershou22221).visibility =
                    View.VISIBLE
                return@setOnClickListener
            }
            SpHelper.putBoolean("ershou", true)
            this@CatchDollKotlinCustomActivity.findViewById<LinearLayout>(R.id.ershou22221).visibility =
                View.GONE
            this@CatchDollKotlinCustomActivity.findViewById<LinearLayout>(R.id.ershou22223).visibility =
                View.VISIBLE
        }
        if (this.playBgMusic) {
            BgMusicPlayer.play(this)
        }
        // Set to 1 so the front camera is active when prepareCatch calls swapVideoSizes.
        this.cameraSwapState = 1
        // The config value is appended to the notice text, with the literal as fallback.
        val wechatOfficialName: String = ResetApplication.getConfig(
            "wechat_official",
            "(我的-添加官微)"
        )
        this.findViewById<TextView>(R.id.txt_catch_now).text =
            "机器中是代抓物,产品如标题和下方图片所示.娃娃进洞过光眼才算,娃娃不计爪子不动联系官微,加微信送20铜板 " + wechatOfficialName
    }

    /**
     * machineId keeps its default when the extra is missing or 0.
     */
    override fun readIntentExtras() {
        val intentMachineId: Int = this.intent.getIntExtra("machineId", 0)
        if (intentMachineId != 0) {
            this.machineId = intentMachineId
        }

        val imagePath: String? = this.intent.getStringExtra("imagePath")
        val isHttpUrl: Boolean = imagePath?.startsWith("http") == true
        if (!isHttpUrl) {
            this.intent.getStringExtra("imagePath")
        } else {
            this.intent.getStringExtra("imagePath")!!
        }
        if (this.intent != null) {
            // A missing VideoIP, or one shorter than 5 characters such as 1.2, falls back to the
            // video.host property.
            var videoIp: String? = this.intent.getStringExtra("VideoIP")
            if (videoIp == null) {
                videoIp = System.getProperty("video.host", "203.0.113.10")
            }
            this.videoServerIp = videoIp
            if (videoIp.length < 5) {
                this.videoServerIp = System.getProperty("video.host", "203.0.113.10")
            }
        }
    }

    /**
     * The registration check avoids registering twice, which EventBus rejects; the ershou
     * preference is reset so each visit starts in normal mode.
     */
    override fun onActivityReady() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        SpHelper.putBoolean("ershou", false)
    }

    override fun bindClickListeners() {
        // All four direction buttons share one MoveController instance, so its state covers all of
        // them.
        this.findViewById<LinearLayout>(R.id.img_move_up).setOnTouchListener(this.moveController)
        this.findViewById<LinearLayout>(R.id.img_move_left).setOnTouchListener(this.moveController)
        this.findViewById<LinearLayout>(R.id.img_move_right).setOnTouchListener(this.moveController)
        this.findViewById<LinearLayout>(R.id.img_move_down).setOnTouchListener(this.moveController)
        this.findViewById<LinearLayout>(R.id.img_close).setOnClickListener { v -> this@CatchDollKotlinCustomActivity.finish() }
        // The catch button uses a touch listener so onCatchTouch can act on press and release
        // separately.
        this.findViewById<LinearLayout>(R.id.img_catch).setOnTouchListener { v, event -> this@CatchDollKotlinCustomActivity.onCatchTouch(v, event) }
        this.findViewById<ImageView>(R.id.img_change_camera).setOnClickListener { v -> this@CatchDollKotlinCustomActivity.swapCameras() }
        this.findViewById<LinearLayout>(R.id.fl_ready).setOnClickListener { v -> this@CatchDollKotlinCustomActivity.onReadyClicked() }
        this.findViewById<LinearLayout>(R.id.ll_recharge).setOnClickListener { v -> this@CatchDollKotlinCustomActivity.openRecharge() }
        this.findViewById<LinearLayout>(R.id.img_head_portrait11).setOnClickListener { v -> this@CatchDollKotlinCustomActivity.openRecharge() }
        this.findViewById<LinearLayout>(R.id.img_head_portrait112).setOnClickListener { v -> this@CatchDollKotlinCustomActivity.openRecharge() }
        // Fetches the first page of 20 chat records for the user unless pushes are blocked, and
        // shows the reply dialog only when the first record has a nonempty msg and an mdfTime that
        // is null, empty or the text null.
        val personalBean: PersonalBean? = UserManager.getPersonalBean()
        if (!SpHelper.getBoolean("butuisong") && personalBean != null) {
            val userId: Int = personalBean.getUserId()
            RetrofitService.createAPIPHP().getMysqlDataOne(1, 20, userId).enqueue(object :
                MyCallback<ChatDtlPageBean, HttpResult<ChatDtlPageBean>>() {
                override fun onSuccess(bean: ChatDtlPageBean?) {
                    if (bean != null && bean.getVoList() != null) {
                        val records: ArrayList<ChatDtlPageBean.ChatDtlBean>? = bean.getVoList()
                        if (records == null || records.size <= 0 || (records[0].getMdfTime() != null && records[0].getMdfTime().length >= 1 && records[0].getMdfTime() != "null") || records[0].getMsg() == null || records[0].getMsg().length <= 0) {
                            return
                        }
                        var replyMsg: String = records[0].getMsg()
                        if (replyMsg.startsWith("http")) {
                            replyMsg = "收到图片消息请去客服中心查看"
                        }
                        val create: AlertDialog = AlertDialog.Builder(this@CatchDollKotlinCustomActivity.context).setTitle(
                            "客服找你"
                        ).setMessage(replyMsg)
                            .setPositiveButton(
                                "马上回复",
                                { dialog, which -> this@CatchDollKotlinCustomActivity.openChatActivity(dialog, which) })
                            .setNegativeButton(
                                "取消",
                                { dialog, which -> dialog.dismiss() }).create()
                        if (!create.isShowing) {
                            create.show()
                            val negativeButton: Button = create.getButton(DialogInterface.BUTTON_NEGATIVE)
                            val positiveButton: Button = create.getButton(DialogInterface.BUTTON_POSITIVE)
                            negativeButton.setBackgroundColor(Color.parseColor("#17D0A2"))
                            negativeButton.setTextColor(Color.parseColor("#000000"))
                            positiveButton.setBackgroundColor(Color.parseColor("#a9ff0a"))
                            positiveButton.setTextColor(Color.parseColor("#000000"))
                            negativeButton.invalidate()
                            positiveButton.invalidate()
                        }
                    }
                }

                override fun onAutoLogin() {

                }

                override fun onFailed(errorCtx: HttpResult.ErrorCtx?) {
                }
            })
        }
    }

    /**
     * Opens the chat screen and closes the dialog that triggered it.
     */
    private fun openChatActivity(dialog: DialogInterface, which: Int) {
        this.startActivity(Intent(this.context, ChatActivity::class.java))
        dialog.dismiss()
    }

    /**
     * Reached from a catch-button release and from the countdown's onFinish. While isCatching is
     * already set, a second call only resends the stop message in ershou mode and otherwise does
     * nothing; startSuccess clears isCatching for the next play.
     */
    @Synchronized
    fun startCatch() {
        val isErshou: Boolean = SpHelper.getBoolean("ershou")
        if (this.moveController.isCatching) {
            if (isErshou) {
                this.sendNettyMessage(NettyMessages.stopMessage())
            }
            return
        }
        LogUtil.log("ccc", "抓取")
        // Cancelling the timer keeps onFinish from calling this method a second time.
        this.catchTimer.cancel()
        this.moveController.isCatching = true
        // 二收按钮变化
        val timeText: TextView = this.findViewById<TextView>(R.id.txt_time)
        timeText.text = if (isErshou) "可二收" else "下爪中"
        this.sendNettyMessage(NettyMessages.stopMessage())
        // resetAfterCatch runs 6 s later whether or not a GetDollEvent arrives.
        this.handler.postDelayed(
            { this.onCatchTimeout() },
            6000L
        )
    }

    /**
     * Restores the ready state when the 6-second window after a catch ends.
     */
    private fun onCatchTimeout() {
        this.resetAfterCatch()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_catch_custom_doll
    }




    /**
     * Shows the queue position from the event and marks the user as queued.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun line(lineEvent: LineEvent) {
        LogUtil.i("排队成功")
        val position: Int = lineEvent.getPosition()
        this.findViewById<TextView>(R.id.txt_expenditure_jewel2).text = "排 $position 位"
        this.queued = true
    }

    /**
     * Handles the start confirmation once per play: catchSucceeded blocks repeats until
     * resetAfterCatch or CancelEvent. Example: balance 100 and coin 8 leave 92, which is also
     * written to the saved personal bean.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun startSuccess(event: StartSuccessEvent) {
        if (this.catchSucceeded) {
            return
        }
        this.startCountdown()
        this.balance -= this.coin
        val user: PersonalBean? = UserManager.getPersonalBean()
        if (user != null) {
            user.setBalance(this.balance.toFloat())
            UserManager.savePersonalInfo(user)
        }
        this.findViewById<TextView>(R.id.txt_balance).text = this.balance.toString()
        this.showCatchingUi()
        this.moveController.isCatching = false
        this.catchSucceeded = true
        this.clickReady = false
        val handler: android.os.Handler = android.os.Handler()
        // queued becomes true 800 ms after the start, so a tap on ready during the play sends the
        // queue message.
        handler.postDelayed(
            { this.queued = true },
            800L
        )
    }

    /**
     * Shows the success dialog, which also restores the ready layout, and stops the background
     * sound.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getDoll(event: GetDollEvent) {
        LogUtil.log("PlayActivity", "getDoll")
        this.showSuccessDialog()
        if (this.playBgSound) {
            BgSoundPlayer.stop()
        }
    }

    /**
     * Clears all three queue and catch flags, so the next tap on ready takes the catch-command
     * path.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun cancelTo(event: CancelEvent) {
        this.findViewById<ViewPager>(R.id.viewPager).visibility = android.view.View.VISIBLE
        this.findViewById<TextView>(R.id.txt_expenditure_jewel1).text = "" + this.coin
        this.catchPending = false
        this.catchSucceeded = false
        this.queued = false
    }

    /**
     * Teardown order: isCatching is set first so a late timer tick or touch cannot start a catch,
     * then the queue message goes out if still only queued, or the stop message if a play was
     * started, before the service and players are released.
     */
    override fun onDestroy() {
        this.subscriptions.clear()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }

        this.moveController.isCatching = true

        this.catchTimer.cancel()
        if (this.playBgMusic) {
            BgMusicPlayer.stop()
        }
        if (this.playBgSound && !this.musicStopped) {
            BgSoundPlayer.release()
        }

        if (this.queued && !this.catchSucceeded) {
            this.sendNettyMessage(NettyMessages.queueMessage())
        }

        if (this.catchSucceeded) {
            this.sendNettyMessage(NettyMessages.stopMessage())
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }

        this.stopService(Intent().setClass(this, NettyService::class.java))

        this.findViewById<VideoPlayerIJK>(R.id.videoPlayerIJK_front).stopPlayback()
        this.findViewById<VideoPlayerIJK>(R.id.videoPlayerIJK_front).release()

        this.findViewById<VideoPlayerIJK>(R.id.videoPlayerIJK_side).stopPlayback()
        this.findViewById<VideoPlayerIJK>(R.id.videoPlayerIJK_side).release()

        this.notifyExitLookers()
        super.onDestroy()
    }

    /**
     * Sets the inactive player's width to 0 before pausing.
     */
    override fun onPause() {
        val hiddenView: View
        if (this.cameraSwapState == 1) {
            hiddenView = this.findViewById<View>(R.id.videoPlayerIJK_side)
        } else {
            hiddenView = this.findViewById<View>(R.id.videoPlayerIJK_front)
        }
        this.setViewWidth(hiddenView, 0)
        super.onPause()
    }

    /**
     * stopped is cleared before the refresh so the loaded detail reaches the detail fragment and
     * camera adjustment.
     */
    override fun onResume() {
        super.onResume()
        this.stopped = false
        this.refreshData()
    }

    /**
     * Marks the screen as stopped so the next data load skips fragment and camera updates.
     */
    override fun onStop() {
        this.stopped = true
        this.notifyExitLookers()
        super.onStop()
    }

    /**
     * Toggles between front and side cameras by swapping widths between 0 and full, then passes
     * the matching code for the new state to MoveController.
     */
    private fun swapCameras() {
        val inactiveView: View
        val activeView: View
        if (this.cameraSwapState == 1) {
            this.cameraSwapState = 2
            inactiveView = this.findViewById<View>(R.id.videoPlayerIJK_front)
            this.setViewWidth(inactiveView, 0)
            activeView = this.findViewById<View>(R.id.videoPlayerIJK_side)
            this.setViewWidth(activeView, ViewGroup.LayoutParams.MATCH_PARENT)
        } else {
            this.cameraSwapState = 1
            inactiveView = this.findViewById<View>(R.id.videoPlayerIJK_front)
            this.setViewWidth(inactiveView, ViewGroup.LayoutParams.MATCH_PARENT)
            activeView = this.findViewById<View>(R.id.videoPlayerIJK_side)
            this.setViewWidth(activeView, 0)
        }
        this.moveController.cameraCode = if (this.cameraSwapState == 1) 123456 else 456789
    }

    /**
     * The ready button is disabled at once and re-enabled 2 s later by delayHandler.
     */
    private fun onReadyClicked() {
        // debounce double-clicks
        this.findViewById<LinearLayout>(R.id.fl_ready).isClickable = false
        this.delayHandler.postDelayed(
            { this@CatchDollKotlinCustomActivity.findViewById<LinearLayout>(R.id.fl_ready).isClickable = true },
            2000
        )
        // A logged-out user is sent to login; otherwise the balance checks and catch flow run.
        if (UserManager.getPersonalBean() == null) {
            ToastUtils.show("请先登录再进行操作")
            this.startActivity(
                Intent(
                    this.context,
                    LoginListActiviy::class.java
                )
            )
        } else {
            this.checkBalanceAndCatch()
        }
    }

    /**
     * Returning true consumes ACTION_DOWN, which is required for the view to receive the later
     * ACTION_UP.
     */
    private fun onCatchTouch(view: View, event: MotionEvent): Boolean {
        when (event.action) {
            // The catch fires on release.
            MotionEvent.ACTION_DOWN -> view.alpha = 0.5f
            MotionEvent.ACTION_UP -> {
                view.alpha = 1.0f
                this.startCatch()
            }
        }
        return true
    }

    /**
     * Posted 2 s after a catch command, it lets the next tap send another command.
     */
    private fun resetClickReady() {
        if (this.clickReady) {
            this.clickReady = false
            Log.e("ccc", "isClickReady执行了")
        }
    }

    /**
     * Posted 2 s after a queue message, it allows the queue message to be sent again.
     */
    private fun clearCatchPending() {
        this.catchPending = false
    }

    /**
     * Opens AddWechatActivity and sets wechatStatus to 1, so the prompts that require 2 stop
     * appearing for this activity; refreshData queries again only at 0.
     */
    private fun openAddWechatBalance(dialog: DialogInterface, which: Int) {
        val intent: Intent = Intent(this.context, AddWechatActivity::class.java).putExtra("wechatid", 1)
        this.startActivity(intent)
        this.wechatStatus = 1
    }

    private fun openAddWechatReward(dialog: DialogInterface, which: Int) {
        val intent: Intent = Intent(this.context, AddWechatActivity::class.java).putExtra("wechatid", 1)
        this.startActivity(intent)
        this.wechatStatus = 1
    }

    /**
     * Declining has the same effect on wechatStatus as accepting: no further prompts in this
     * activity.
     */
    private fun onDeclineWechatAdd(dialog: DialogInterface, which: Int) {
        this.wechatStatus = 1
    }

    private fun onDeclineAddWechat(dialog: DialogInterface, which: Int) {
        this.wechatStatus = 1
    }

    /**
     * Declining sets inviteStatus to 1, so the invite prompt, which requires 2, does not show
     * again.
     */
    private fun onDeclineInvite(dialog: DialogInterface, which: Int) {
        this.inviteStatus = 1
    }

    /**
     * Opens the invitation-code screen with 0 as its extra and stops further invite prompts.
     */
    private fun openInviteCode(dialog: DialogInterface, which: Int) {
        val intent: Intent = Intent(this.context, MyInvitateCodeActivity::class.java).putExtra(
            "invitationCode",
            0
        )
        this.startActivity(intent)
        this.inviteStatus = 1
    }
}

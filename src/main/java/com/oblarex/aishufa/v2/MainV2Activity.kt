/*
 * Runs the home screen: it shows the user's profile and writing statistics, lets the user pick a
 * writing level, opens the practice and course screens, and manages the Bluetooth pen connection.
 * onCreate wires the click listeners and fills the horizontal feature list. If a pen address was
 * saved earlier, it also posts checkMac after 2 seconds and a fallback scan after 10 seconds on
 * the shared handler. EventBus events then swap the connected and connect-pen views and keep
 * App.isConnected in step, and FirstConnect stores the pen's address and name in SPUtils for the
 * next launch. onResume refreshes profile and statistics, and onDestroy clears pending callbacks
 * and the timer before disconnecting.
 */
package com.oblarex.aishufa.v2

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanSettings
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.Settings
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.oblarex.aishufa.R
import com.oblarex.aishufa.pojo.UserDataBean
import com.oblarex.aishufa.pojo.VideoPlayBean
import com.oblarex.aishufa.request.ReqHwrReport
import com.oblarex.aishufa.request.core.BaseRequest
import com.oblarex.aishufa.request.core.BaseResponse
import com.oblarex.aishufa.requestNet.Api
import com.oblarex.aishufa.requestNet.DesCallBack
import com.oblarex.aishufa.requestNet.MainVM
import com.oblarex.aishufa.ui.activities.UseInfoActivity
import com.oblarex.aishufa.utils.Events
import com.oblarex.aishufa.utils.LogUtil
import com.oblarex.aishufa.utils.SPUtils
import com.oblarex.aishufa.utils.SettingUtil
import com.oblarex.aishufa.v2.activity.CourseV2Activity
import com.oblarex.aishufa.v2.activity.InformationV2Activity
import com.oblarex.aishufa.v2.activity.OneWordActivity
import com.oblarex.aishufa.v2.activity.ShufaPractiseActivity
import com.oblarex.aishufa.v2.activity.StrokeRadicalActivity
import com.oblarex.aishufa.v2.activity.SyncCalligraphyActivity
import com.oblarex.aishufa.v2.activity.VideoPlayActivity
import com.oblarex.aishufa.v2.adapter.MainV2Adapter
import com.oblarex.aishufa.v2.bean.MainV2Bean
import com.oblarex.aishufa.v2.popup.NoPermissionPopup
import com.oblarex.aishufa.v2.popup.PenInfoPopup
import com.oblarex.aishufa.v2.popup.WritingLevelPopup
import com.oblarex.aishufa.v2.utils.AudioUtils
import com.oblarex.aishufa.v2.utils.ViewUtil
import com.oblarex.aishufa.word.App
import com.oblarex.aishufa.word.BaseActivity
import com.oblarex.aishufa.word.activities.LoginActivity
import com.midatix.blesdk.command.KCCommand
import com.midatix.blesdk.manager.MidaTixBleManager
import java.util.Timer
import java.util.TimerTask
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Registered as the click listener for the views set up in onCreate, so those taps all arrive in
 * onClick, which dispatches on the view id.
 */
class MainV2Activity : BaseActivity(), View.OnClickListener {
    private lateinit var mainV2Adapter: MainV2Adapter
    /**
     * Rebuilt on each startScanBlue call that gets past the permission, connection and adapter
     * checks.
     */
    private var builder: ScanSettings.Builder? = null
    private var mBluetoothAdapter: BluetoothAdapter? = null
    /**
     * Held so the DeviceDisconnected handler can dismiss the pen info popup if it is open.
     */
    var penInfo: PenInfoPopup? = null
    /**
     * Held so repeated NoPermission events do not stack a second popup while one is already
     * showing.
     */
    private var noPermissionPopup: NoPermissionPopup? = null
    /**
     * Both the timer and its task are cancelled in onDestroy.
     */
    private val timer = Timer()
    private var task: TimerTask? = null
    /**
     * Used for delayed runnables; onDestroy removes all of them, so none runs after the activity
     * is gone.
     */
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideStable()
        setContentView(R.layout.activity_v2_main)
        findViewById<TextView>(R.id.text_version).text = SettingUtil.getVersionName(this)

        findViewById<LinearLayout>(R.id.connect_pen).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.entry_level).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.use_explanation).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.frame_v2_information).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.connected_yes).setOnClickListener(this)
        // onTouchClick adds touch handling to each tappable view, separately from the click
        // listeners registered above.
        ViewUtil.onTouchClick(findViewById<LinearLayout>(R.id.connect_pen))
        ViewUtil.onTouchClick(findViewById<LinearLayout>(R.id.entry_level))
        ViewUtil.onTouchClick(findViewById<LinearLayout>(R.id.use_explanation))
        ViewUtil.onTouchClick(findViewById<FrameLayout>(R.id.frame_v2_information))
        ViewUtil.onTouchClick(findViewById<LinearLayout>(R.id.connected_yes))
        ViewUtil.onTouchClick(findViewById<FrameLayout>(R.id.frame_lianzi))

        // Both calls look up views, so they must come after setContentView.
        initAdapter()
        init()

        // A reconnect is attempted only when a stored pen address is non-empty; FirstConnect is
        // what writes it.
        if ("" != SPUtils.getInstance(this).getString("last_connect_mac")) {
            val macAddress = SPUtils.getInstance(this).getString("last_connect_mac")
            val name = SPUtils.getInstance(this).getString("last_connect_name")
            val bluetoothAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()
            // If Bluetooth is off, it is switched on and nothing is scheduled in this onCreate; a
            // null adapter makes the safe call do nothing.
            if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                bluetoothAdapter?.enable()
            } else {
                // With location off, the location settings screen opens and onCreate returns
                // before either delayed step is posted.
                if (!isGpsEnable()) {
                    startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                    return
                }
                handler.postDelayed({
                    LogUtil.i("macmacmac:" + name)
                    LogUtil.i("macmacmac:$macAddress")
                    checkMac(macAddress, name)
                }, 2000)
                // The scan after 10 seconds runs only if Api.isZidongConnect is still true; the
                // disconnect action in showPenInfo clears that flag.
                handler.postDelayed({
                    if (Api.isZidongConnect) {
                        startScanBlue()
                    }
                }, 10000)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Both requests run on every resume, so the profile and counts refresh after returning
        // from other screens. reqHwrReport also sends the user to login and finishes this activity
        // when no user is stored.
        requestUserInfo()
        reqHwrReport()
        //课程学习-初始页面选择
        App.getInstance().resetPage()

        //书写等级
        when (App.getInstance().level) {
            // Levels 1 to 3 map to labels; any other value leaves the label text unchanged.
            1 -> {
                findViewById<TextView>(R.id.text_level).text = "入门级"
            }
            2 -> {
                findViewById<TextView>(R.id.text_level).text = "中等级"
            }
            3 -> {
                findViewById<TextView>(R.id.text_level).text = "大师级"
            }
        }
    }

    private fun initAdapter() {
        // The titles double as keys, because the click listener below matches them by substring,
        // so a renamed title must keep its keyword.
        val datas = ArrayList<MainV2Bean>()
        datas.add(MainV2Bean("同步练字", R.mipmap.iv_home_item_1))
        datas.add(MainV2Bean("笔画偏旁", R.mipmap.iv_home_item_2))
        datas.add(MainV2Bean("一字一练", R.mipmap.iv_home_item_3))
        datas.add(MainV2Bean("同步课程", R.mipmap.iv_home_item_6))

        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.recycler_home).layoutManager = layoutManager
        mainV2Adapter = MainV2Adapter(this)
        findViewById<RecyclerView>(R.id.recycler_home).adapter = mainV2Adapter
        mainV2Adapter.setData(datas)

        // The first matching branch wins. For example, 同步练字 matches 练字 and opens
        // SyncCalligraphyActivity, and 同步课程 matches 课程. A title with none of the keywords does
        // nothing.
        mainV2Adapter.setListener {
            when {
                it.contains("练字") -> {
                    jumpActivity(SyncCalligraphyActivity::class.java)
                }
                it.contains("课程") -> {
                    jumpActivity(CourseV2Activity::class.java)
                }
                it.contains("笔画") -> {
                    jumpActivity(StrokeRadicalActivity::class.java)
                }
                it.contains("一字") -> {
                    jumpActivity(OneWordActivity::class.java)
                }
            }
        }
    }

    private fun init() {
        //显示返回按钮
        if (Api.isXiaozhuangyuan) {
            // The back button is shown only in Api.isXiaozhuangyuan mode; onClick also blocks the
            // information page in that mode.
            findViewById<ImageView>(R.id.backMain).visibility = View.VISIBLE
        }
        //书写等级
        when (App.getInstance().level) {
            1 -> {
                findViewById<TextView>(R.id.text_level).text = "入门级"
            }
            2 -> {
                findViewById<TextView>(R.id.text_level).text = "中等级"
            }
            3 -> {
                findViewById<TextView>(R.id.text_level).text = "大师级"
            }
        }
        App.getInstance().initKaixinSDK()
    }

    override fun onClick(v: View?) {
        // A null view matches no branch, so nothing happens.
        when (v?.id) {
            //返回
            R.id.backMain -> {
                finish()
            }
            //个人中心
            R.id.frame_v2_information -> {
                if (Api.isXiaozhuangyuan) return
                jumpActivity(InformationV2Activity::class.java)
            }
            //练字
            R.id.frame_lianzi -> {
                val bundle = Bundle()
                bundle.putInt("formType", 0)
                jumpActivity(ShufaPractiseActivity::class.java, bundle)
            }
            //书写等级
            R.id.entry_level -> {
                val writingLevelPopup = WritingLevelPopup(this)
                // The chosen level is stored on App, so init and onResume show the same label
                // later.
                writingLevelPopup.setBtnClick {
                    when (it) {
                        1 -> {
                            App.getInstance().level = 1
                            findViewById<TextView>(R.id.text_level).text = "入门级"
                        }
                        2 -> {
                            App.getInstance().level = 2
                            findViewById<TextView>(R.id.text_level).text = "中等级"
                        }
                        3 -> {
                            App.getInstance().level = 3
                            findViewById<TextView>(R.id.text_level).text = "大师级"
                        }
                    }
                }
                writingLevelPopup.showPopupWindow()
            }
            //使用说明
            R.id.use_explanation -> {
                jumpActivity(UseInfoActivity::class.java)
            }
            //手写笔
            R.id.connect_pen -> {
                // The check is whether a mac_end key exists at all, not what its value is.
                if (SPUtils.getInstance(this).contains("mac_end")) {
                    showStart()
                } else {
                    ToastUtils.showLong("请先点击头像 进入“个人中心”，设置笔的mac地址后再使用哦")
                }
            }
            //手写笔
            R.id.connected_yes -> {
                showPenInfo()
            }
        }
    }

    private fun showPenInfo() {
        KCCommand.genPowerCommand()
        // The popup button is the manual disconnect. It first turns off auto-connect so the
        // DeviceDisconnected handler starts no new scan. It then disconnects and posts
        // DeviceDisconnected itself, but only while App.mDeviceConnected is true.
        penInfo = PenInfoPopup(this).setBtnClick {
            Api.isZidongConnect = false
            LogUtil.i("App.getInstance().deviceName:${App.getInstance().deviceName}")
            if (App.mDeviceConnected) {
                LogUtil.i("App.getInstance().deviceName:${App.getInstance().deviceName}")
                MidaTixBleManager.getInstance().disconnect()
                EventBus.getDefault().post(Events.DeviceDisconnected())
            }
        }
        penInfo?.showPopupWindow()
    }

    /**
     * Runs the base handling first, then shows the connected popup.
     */
    override fun getEvent(event: Events.DeviceConnected?) {
        super.getEvent(event)
        showConnectedPopup()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getEvent(event: Events.NoPermission?) {
        if (noPermissionPopup != null && noPermissionPopup!!.isShowing) return
        noPermissionPopup = NoPermissionPopup(this)
        noPermissionPopup!!.showPopupWindow()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getEvent(event: Events.DeviceV2Connected?) {

        // Marks the pen connected, swaps the two pen views and closes the search popup if it
        // exists. Clearing devices means a later search starts from an empty list.
        App.isConnected = true
        findViewById<LinearLayout>(R.id.connected_yes).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.connect_pen).visibility = View.GONE
        if (penSearchPopup != null) {
            penSearchPopup.dismiss()
        }

        devices.clear()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getEvent(event: Events.MainV2BlueOFF?) {
        // This handler only clears Api.mScanning; it makes no call to stop the scan.
        if (Api.mScanning){
            Api.mScanning = false
        }
    }


    /**
     * Unlike DeviceV2Connected, this also saves the address and name so onCreate can reconnect on
     * the next launch. event!! throws if a null event arrives.
     */
    override fun getEvent(event: Events.FirstConnect?) {
        App.isConnected = true
        findViewById<LinearLayout>(R.id.connected_yes).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.connect_pen).visibility = View.GONE
        if (penSearchPopup != null) {
            penSearchPopup.dismiss()
        }
        dismissLoading()
        ToastUtils.showShort("智能笔已连接")
        AudioUtils.openAssetMusics(this, "audio_4_yilianjie.mp3")
        App.isConnected = true
        // Stored with the application context, so the values do not depend on this activity's
        // lifetime.
        SPUtils.getInstance(App.getContext()).put("last_connect_mac", event!!.address)
        SPUtils.getInstance(App.getContext())
            .put("last_connect_name", event.name)

        showBijiPopup()
    }

    override fun getEvent(event: Events.DeviceDisconnected?) {
        super.getEvent(event)
        // Resets the pen views to the disconnected state. If auto-connect is still on, it scans
        // for the pen again; a disconnect started from showPenInfo has already turned that flag
        // off.
        App.isConnected = false
        penInfo?.dismiss()

        findViewById<LinearLayout>(R.id.connected_yes).visibility = View.GONE
        findViewById<LinearLayout>(R.id.connect_pen).visibility = View.VISIBLE
        if (Api.isZidongConnect) {
            startScanBlue()
        }
    }

    override fun onDestroy() {
        // Pending callbacks are removed first, so the 2 s and 10 s reconnect steps cannot run on a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null)
        task?.cancel()
        timer.cancel()
        super.onDestroy()
        App.isBluetoothEnable = false
        // The pen is disconnected only when App holds a device name.
        if (App.getInstance().deviceName != null) {
            MidaTixBleManager.getInstance().disconnect()
        }
        if (Api.mScanning) {
            Api.mScanning = false
        }
    }

    private fun requestUserInfo() {
        // A failure is ignored, so the profile views keep whatever they showed before.
        MainVM.requestUserInfo(SPUtils.getInstance(this).getAuth_token(), SPUtils.getInstance(this).getUserId(), object : DesCallBack<UserDataBean> {
            override fun success(any: UserDataBean) {
                setData(any)
            }

            override fun failed(e: Throwable) {

            }

        })
    }

    private fun setData(any: UserDataBean) {

        // Glide loads the logo as a bitmap and shows the placeholder until it arrives;
        // DiskCacheStrategy.ALL caches both the source and the transformed data on disk.
        Glide.with(this)
            .asBitmap()
            .load(any.user.logo)
            .placeholder(R.mipmap.iv_logo_head)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(findViewById<ImageView>(R.id.image_user_logo))
        // The nullable lookup plus safe call skips the assignment if the view is not in the
        // layout.
        findViewById<TextView?>(R.id.text_user)?.text = any.user.nick_name
        findViewById<TextView?>(R.id.text_uid)?.text = "UID:${any.user.id}"
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getEvent(event: Events.JumpVideoPlay?) {
        // The event's name and address go straight to the player; a null event puts null extras
        // into the bundle.
        val intent = Intent(this, VideoPlayActivity::class.java)
        val bundle = Bundle()
        bundle.putString("name", event?.name)
        bundle.putString("address", event?.address)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getEvent(event: Events.GetVideoUrl?) {
        // Only the name is used here; requestVideo fetches the playable address for it.
        event?.let {
            requestVideo(it.name)
        }
    }

    private fun requestVideo(videoName: String) {
        MainVM.requestVideoPlay(videoName, object : DesCallBack<VideoPlayBean> {
            override fun failed(e: Throwable) {
                // On failure, the exception message is shown as a toast.
                ToastUtils.showShort(e.message)
            }

            override fun success(any: VideoPlayBean) {
                if (!any.resource.qiniuVideo.isNullOrEmpty()) {
                    // Index 1 takes the second entry, or the only one. A null or empty list shows a
                    // toast and plays nothing.
                    val bean: VideoPlayBean.ResourceBean.QiniuVideoBean = any.resource.qiniuVideo[minOf(1, any.resource.qiniuVideo.size - 1)]
                    val address: String = bean.src
                    jump(videoName, address)
                } else {
                    ToastUtils.showShort("暂未上传七牛高清视频资源哦~")
                }
            }
        })
    }

    /**
     * Uses the same extra keys as the JumpVideoPlay handler, so VideoPlayActivity receives name
     * and address either way.
     */
    private fun jump(name: String, address: String) {
        val intent = Intent(this, VideoPlayActivity::class.java)
        val bundle = Bundle()
        bundle.putString("name", name)
        bundle.putString("address", address)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    //HWR数据
    private fun reqHwrReport() {
        // Because onResume calls this, returning to the screen without user_2 always redirects to
        // login.
        if (App.getInstance().user_2 == null) {
            startActivity(Intent(this, LoginActivity::class.java))
            finish()
        } else {
            // Any request error shows the generic request_error toast, and the counts are left
            // unchanged.
            ReqHwrReport(ReqHwrReport.Params(App.getInstance().user_2.user_id), object : BaseResponse<ReqHwrReport.Data> {
                override fun onResponseError(request: BaseRequest<*, *>?) {
                    App.getInstance().showToast(R.string.request_error)
                }

                // Fills the day count, total word count and today's word count. If data is null,
                // each string template prints null before its unit.
                override fun onResponse(request: BaseRequest<*, *>?, data: ReqHwrReport.Data?) {
                    //书写天数
                    findViewById<TextView>(R.id.text_day).text = "${data?.totalDayNum}天"
                    //总计字数
                    findViewById<TextView>(R.id.text_sum).text = "${data?.totalWordNum}字"
                    //今日字数
                    findViewById<TextView>(R.id.text_day_num).text = "${data?.todayWordNum}字"
                }
            }, null).request()
        }
    }

    private fun startScanBlue() {
        // Scanning needs coarse location permission; without it, the method returns silently with
        // no prompt.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }

        // No scan is started while a pen is already connected.
        if (App.isConnected) {
            return
        }

        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // A null adapter returns through the elvis operator, and a disabled adapter skips the
        // whole block.
        if (mBluetoothAdapter?.isEnabled ?: return) {
            // Low-latency mode is always set. API 23 and higher also get all-matches callbacks
            // with sticky matching, and a 500 ms report delay is added where offloaded batching is
            // supported.
            builder = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                builder?.setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                builder?.setMatchMode(ScanSettings.MATCH_MODE_STICKY)
            }

            if (mBluetoothAdapter?.isOffloadedScanBatchingSupported == true) {//看看是否支持批量扫描
                builder?.setReportDelay(500L)
            }
            // The flag is set before the scan starts; the MainV2BlueOFF handler and onDestroy
            // clear it.
            Api.mScanning = true
            MidaTixBleManager.getInstance().startScan()
        }
    }
}

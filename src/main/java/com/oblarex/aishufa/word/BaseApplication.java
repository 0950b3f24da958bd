/*
 * Serves as the app-wide base that owns the pen connection, routes each pen dot to the screen that
 * draws it, keeps the identity of the current page, and pushes stored strokes to the server.
 * onCreate initialises the BLE manager, creates a Handler on the main thread and starts a loop
 * that calls shufaBijiUpload every five seconds; initKaixinSDK must then run to install the pen
 * listeners. Dots arrive in ConnectBluetoothListener.onReceiveDot, are shifted by the saved
 * calibration offset, and either open OneWordActivity or ReviewV3Activity or are posted as
 * PointBean events through changeSyncPoint. Page identity lives in mSectionID to mPageID, which
 * setPage, resetPage, request and requestPageType overwrite, with the mT* fields as a staging copy
 * that request promotes.
 */
package com.oblarex.aishufa.word;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.blankj.utilcode.util.ToastUtils;
import com.oblarex.aishufa.R;
import com.oblarex.aishufa.database.DbManager;
import com.oblarex.aishufa.database.Stroke;
import com.oblarex.aishufa.draw.ui.ReviewV3Activity;
import com.oblarex.aishufa.pojo.bbbBean;
import com.oblarex.aishufa.request.ReqPageInfo;
import com.oblarex.aishufa.request.ReqPageType;
import com.oblarex.aishufa.request.ReqStrokeUpload;
import com.oblarex.aishufa.request.core.BaseData;
import com.oblarex.aishufa.request.core.BaseRequest;
import com.oblarex.aishufa.request.core.BaseResponse;
import com.oblarex.aishufa.requestNet.Api;
import com.oblarex.aishufa.requestNet.DesCallBack;
import com.oblarex.aishufa.requestNet.MainVM;
import com.oblarex.aishufa.utils.AppUtil;
import com.oblarex.aishufa.utils.EventBusUtils;
import com.oblarex.aishufa.utils.Events;
import com.oblarex.aishufa.utils.LogUtil;
import com.oblarex.aishufa.utils.SPUtils;
import com.oblarex.aishufa.v2.activity.OneWordActivity;
import com.midatix.blesdk.command.KCCommand;
import com.midatix.blesdk.interfaces.IBleEventEx;
import com.midatix.blesdk.interfaces.IPenAlgoCallback;
import com.midatix.blesdk.interfaces.KCBLEException;
import com.midatix.blesdk.manager.MidaTixBleManager;
import com.midatix.blesdk.model.KCBleDevice;
import com.midatix.blesdk.model.KCDot;
import com.midatix.blesdk.model.KCDotType;
import com.tqltech.tqlpencomm.bean.Dot;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseApplication extends Application implements BaseResponse<ReqPageInfo.Data> {


    private static String mDeviceAddress;
    private static String mDeviceName;
    /**
     * Set true by onBleConnect and false by onBleDisConnect; getDeviceNowAddress reads it to hide
     * the address while no pen is connected.
     */
    public static boolean mDeviceConnected;
    public static boolean isBluetoothEnable;


    /**
     * 3 while the pen writes on page 109, 1 on any other page, or the server's value once
     * requestPageType adopts a page; every PointBean carries it.
     */
    public int bookType = 1;
    public int nowStudy = 0;
    /**
     * Text form of the last power reading from onRcvPower; empty until the pen first reports.
     */
    private static String mPenBattery = "";

    public static List<Events.ReceiveDot> dots = new ArrayList<>();
    /**
     * Page of the last dot sent through changeSyncPoint; -1 makes the next dot count as a new
     * page.
     */
    public static long nowPageId = -1;
    /**
     * While true, onReceiveDot buffers dots from pages other than 109 in pointNowDrawArray instead
     * of posting them, so dots written while ReviewV3Activity starts are kept.
     */
    public static boolean isLoadAct = false;
    /**
     * Holds the dots buffered while isLoadAct is true; cleared when writing moves to page 109 and
     * OneWordActivity is launched.
     */
    public static LinkedList<KCDot> pointNowDrawArray = new LinkedList<>();

    public String getPenBattery() {
        return mPenBattery;
    }


    /**
     * Read from preferences on every dot; 0 when no calibration was saved, so an uncalibrated pen
     * is not shifted.
     */
    private Float getOFFICE_X() {
        if (SPUtils.getInstance(this).contains("OFFICE_X")) {
            return SPUtils.getInstance(this).getFloat("OFFICE_X");
        } else {
            return 0f;
        }
    }

    private Float getOFFICE_Y() {
        if (SPUtils.getInstance(this).contains("OFFICE_Y")) {
            return SPUtils.getInstance(this).getFloat("OFFICE_Y");
        } else {
            return 0f;
        }
    }

    /**
     * Continuation that shufaBijiUpload runs after the stored strokes have been handled.
     */
    public interface IRxNext {
        void doNext();
    }

    /**
     * With no stored strokes, iRxNext runs at once. If requestAsync returns null, iRxNext is never
     * called. A null iRxNext is allowed. The strokes sent are deleted only once the server has
     * taken them ("success"); otherwise they stay for the next upload.
     */
    public static synchronized void shufaBijiUpload(IRxNext iRxNext) {
        // Synchronized on the class, so the background loop and any other caller never read and
        // send the same stored strokes at once.
        List<ReqStrokeUpload.HwrlistBean> hwrlist = new ArrayList<>();
        ArrayList<Stroke> stroke = DbManager.getInstance().getStrokes();
        if (stroke == null || stroke.size() < 1) {
            if (iRxNext != null)
                iRxNext.doNext();
            return;
        }

        // Each stored stroke becomes one entry with its score id and dots, and all of them go in a
        // single request.
        for (Stroke s :
                stroke) {
            hwrlist.add(new ReqStrokeUpload.HwrlistBean(s.hwrScoreID, s.dots));
        }
        ReqStrokeUpload.Params params = new ReqStrokeUpload.Params(App.getInstance().getUser_2().user_id, hwrlist);
        // The result is checked straight after, so the request has finished on the calling thread
        // before this line returns.
        BaseData uploaded = new ReqStrokeUpload(params).requestAsync();
        if (uploaded == null) return;
        // Only the strokes read at the start are deleted, by _id, so strokes stored while the
        // request ran wait for the next round.
        if ("success".equals(uploaded.return_code))
            for (Stroke s : stroke)
                DbManager.getInstance().delStroke(s._id);
        if (iRxNext != null)
            iRxNext.doNext();
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // The BLE manager is initialised here, before initKaixinSDK installs callbacks on it.
        MidaTixBleManager.getInstance().init(this);
        // Created on the main thread, so the delayed task in onBleConnect runs there.
        mHandler = new Handler();
        mUploadThread.start();
    }

    private Handler mHandler;
    // uploads stored strokes every 5 seconds
    private Thread mUploadThread = new Thread() {
        @Override
        public void run() {
            // Each pass sleeps first, so the first upload happens five seconds after onCreate,
            // then one every five seconds.
            while (!this.isInterrupted()) {
                try {
                    sleep(5000);
                } catch (Exception ignored) {
                }
                LogUtil.e("上传笔迹 thread");
                shufaBijiUpload(null);
            }
        }
    };

    public static void setmDeviceName(String mDeviceName) {
        BaseApplication.mDeviceName = mDeviceName;
    }

    public final String getDeviceName() {
        return mDeviceName;
    }


    /**
     * Returns an empty string while disconnected, where getDeviceAddress returns the last address
     * set whatever the state.
     */
    public final String getDeviceNowAddress() {
        if (!mDeviceConnected)
            return "";
        else return mDeviceAddress;
    }


    public final String getDeviceAddress() {
        return mDeviceAddress;
    }

    public static void setmDeviceAddress(String mDeviceAddress) {
        BaseApplication.mDeviceAddress = mDeviceAddress;
    }


    /**
     * Joins the whole part and the hundredths: x = 12, fx = 34 gives 12.34; for y, y = 5, fy = 50
     * gives 5.5 - 0.5 = 5.0.
     */
    private float calculateX(Dot dot){return dot.fx/100f+dot.x;}
    private float calculateY(Dot dot){
        return dot.fy/100f+dot.y-0.5f;
    }

    /**
     * Gives "x,y,force" with two decimals, e.g. (1.5, 2.25, 30) gives "1.50,2.25,30"; the default
     * locale decides the decimal mark.
     */
    public static String formatCoordinate(float x, float y, int force) {
        return String.format(Locale.getDefault(), "%1$.2f,%2$.2f,%3$d", x, y, force);
    }

    /**
     * Two decimals in the default locale, e.g. 3.14159 gives "3.14"; onReceiveDot uses it for
     * logging.
     */
    public static String formatCoordinate(float value) {
        return String.format(Locale.getDefault(), "%1$." + 2 + "f", value);
    }


    /**
     * set page info
     *
     * @param ownerID owner id
     * @param bookID  book id
     * @param pageID  page id
     * @param page    page info
     */
    public void setPage(int ownerID, int bookID, int pageID, ReqPageInfo.Data page, float x, float y) {
        // The section is always set to 1; the page data is taken as given, with no network
        // request, and any pending request and last stroke are dropped.
        mSectionID = 1;
        mOwnerID = ownerID;
        mBookID = bookID;
        mPageID = pageID;

        mPageRequest = null;
        mPageResponse = page;
        mLastDownX = x;
        mLastDownY = y;
        mRealTimeDots = null;
    }

    /**
     * reset page info
     */
    public void resetPage() {
        // -1 in every id marks that no page is selected; the last down position is kept.
        mPageRequest = null;
        mPageResponse = null;

        mSectionID = -1;
        mOwnerID = -1;
        mBookID = -1;
        mPageID = -1;
        pageBBB_Id = -1;
        oldBBB_Id = -1;
        mTSectionID = -1;
        mTOwnerID = -1;
        mTBookID = -1;
        mTPageID = -1;
    }

    public int getSectionID() {
        return mSectionID;
    }

    public int getOwnerID() {
        return mOwnerID;
    }

    public int getBookID() {
        return mBookID;
    }

    public int getPageID() {
        return mPageID;
    }

    public ReqPageInfo.Data getPageInfo() {
        return mPageResponse;
    }

    public ArrayList<String> getLastStroke() {
        return mRealTimeDots;
    }

    public float getLastDownX() {
        return mLastDownX;
    }

    public float getLastDownY() {
        return mLastDownY;
    }

    public int mSectionID = -1;
    public int mOwnerID = -1;
    public int mBookID = -1;
    public int mPageID = -1;
    /**
     * Identifies the page-info request in flight; onResponseError ignores failures from any other
     * request by comparing against it.
     */
    private ReqPageInfo mPageRequest;
    private ReqPageInfo.Data mPageResponse;
    public int pageBBB_Id;
    public int oldBBB_Id;

    private ArrayList<String> mRealTimeDots;
    private ArrayList<String> mOfflineDots;

    /**
     * Staging copy of the page identity; request copies these and the mT last-down position into
     * the live fields before sending.
     */
    public int mTSectionID = -1;
    public int mTOwnerID = -1;
    public int mTBookID = -1;
    public int mTPageID = -1;

    private float mLastDownX;
    private float mLastDownY;
    private float mTLastDownX;
    private float mTLastDownY;

    private boolean isOverWeight = false;

    public List<List<String>> nowStrokes = new ArrayList<>();
    public List<List<String>> nowBijiStrokes = new ArrayList<>();


    public void request() {
        mSectionID = mTSectionID;
        mOwnerID = mTOwnerID;
        mBookID = mTBookID;
        mPageID = mTPageID;
        mLastDownX = mTLastDownX;
        mLastDownY = mTLastDownY;

        // This object is passed as the response handler, so results come back through onResponse
        // and onResponseError.
        mPageRequest = new ReqPageInfo(new ReqPageInfo.Params(App.getInstance().getUser_2().user_id,
                mSectionID, mOwnerID, mBookID, mPageID), this, null);

        mPageRequest.request();
    }


    private int mOfflineSectionID = -1;
    private int mOfflineOwnerID = -1;
    private int mOfflineBookID = -1;
    private int mOfflinePageID = -1;


    public final void deviceConnect(String name, String address) {
    }

    public final void deviceDisconnect() {
    }

    public final void requestOfflineDelete() {


    }

    public final void requestOffline() {


    }

    public final boolean isConnected() {

        return false;
    }


    /**
     * Starts true, so the first low reading raises a warning.
     */
    private boolean warned = true;


    /**
     * Installed by initKaixinSDK as the manager's callback; handles dots, scan results, connection
     * changes and battery reports.
     */
    private class ConnectBluetoothListener implements IBleEventEx {

        @Override
        public void onReceiveDot(KCDot pointData) {
            Log.i("=========onReceiveDot", "x:" + formatCoordinate((float) pointData.get_x()) + "& y:" +
                    formatCoordinate((float) pointData.get_y()) + " & pageId:" + pointData.getPageID() +
                    " & " + pointData.getType().name() + " & " + pointData.getPoints());

            // A pen-down posts ClosePlay before any routing, calibration mode included.
            if (pointData.getType() == KCDotType.PEN_DOWN)
                EventBus.getDefault().post(new Events.ClosePlay());

            // Calibration (BijiChangeActivity, Api.isBIJI) takes the dots as written; every other
            // dot is moved by the offset it saved.
            if (Api.isBIJI) {
                EventBusUtils.INSTANCE.postEvent(new Events.PointBean(pointData, bookType, false));
                return;
            }
            // The saved offset is scaled by 1.524 before it is added: an OFFICE_X of 10 moves x by
            // 15.24.
            pointData = new KCDot(pointData.getPageID(), pointData.get_x() + getOFFICE_X() * 1.524f,
                    pointData.get_y() + getOFFICE_Y() * 1.524f, pointData.getForce(), pointData.getType());

            if (pointData.getPageID() == 109) {
                bookType = 3;
                // The first dot after reaching page 109 clears the buffer, resets nowPageId so the
                // next posted dot starts a page, and opens OneWordActivity; this dot itself is not
                // posted.
                if (Api.isOne == false) {
                    pointNowDrawArray.clear();
                    nowPageId = -1;
                    Api.isOne = true;
                    Intent intent = new Intent(App.getContext(), OneWordActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                    // application context, not from an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.getContext().startActivity(intent);
                } else {
                    // Later dots on page 109 are posted only when no activity is tracked or the
                    // current one's name contains ReviewOneActivity.
                    if (AppUtil.INSTANCE.getActivity() == null || AppUtil.INSTANCE.getActivity().getLocalClassName().contains("ReviewOneActivity")) {
                        changeSyncPoint(pointData);
                    }
                }
            } else {
                bookType = 1;
                // Clearing isOne means a return to page 109 opens OneWordActivity again.
                Api.isOne = false;
                // ReviewV3Activity is opened once, only if some activity is tracked, none is
                // loading and the current one is not already ReviewV3Activity.
                if (AppUtil.INSTANCE.getActivity() != null && !isLoadAct && !AppUtil.INSTANCE.getActivity().getLocalClassName().contains("ReviewV3Activity")) {
                    isLoadAct = true;
                    nowPageId = pointData.getPageID();
                    Intent intent = new Intent(App.getContext(), ReviewV3Activity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("pageId", (long) pointData.getPageID());
                    intent.putExtra("pageType", 0);
                    App.getContext().startActivity(intent);
                }

                // The dot that triggered the launch is buffered too, with every dot after it while
                // isLoadAct holds.
                if (isLoadAct) {
                    pointNowDrawArray.add(pointData);
                } else {
                    changeSyncPoint(pointData);
                }
            }
        }

        @Override
        public void onBleDeviceScaned(KCBleDevice kcBleDevice) {
            // Devices with no name are skipped; only names starting with "KC" are posted to the
            // scan screen.
            if (kcBleDevice.getDevice().getName() != null) {
                LogUtil.i("kcBleDevice:" + kcBleDevice.getDevice().getName() + "  mac:" + kcBleDevice.getDevice().getAddress());
                if (kcBleDevice.getDevice().getName().startsWith("KC")) {
                    EventBus.getDefault().post(new Events.DeviceScanBleDevice(kcBleDevice));
                }
            }
        }

        @Override
        public void onBleScanStop() {

        }

        @Override
        public void onBleReceiveMsg(String s) {
            if (s.length() == 0) return;
            if (s.startsWith("FFFD")) {

            } else if (s.startsWith("FFF9")) {

            } else if (s.startsWith("FFF8")) {

            }
        }

        @Override
        public void onSetBleFirmVersionFail() {
        }

        @Override
        public void onSetFirmVersionSuccess() {
        }

        @Override
        public void onBleFirmVersion(String s) {
        }

        @Override
        public void onBleConnect() {
            mDeviceConnected = true;
            // The address is saved under "pen_address" each time a connection succeeds.
            SPUtils.getInstance(getApplicationContext()).put("pen_address", mDeviceAddress);
            Log.i("=========onConnected", "连接成功");
            EventBus.getDefault().post(new Events.DeviceConnected(mDeviceName,mDeviceAddress));
            EventBus.getDefault().post(new Events.DeviceV2Connected());
            // One second later, on the main thread, calligraphy is enabled if off and the
            // algorithm mode is asked for; the reply reaches onGetAlgo in initKaixinSDK.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!MidaTixBleManager.getInstance().isUsingCalligraphy()) {
                        MidaTixBleManager.getInstance().enableCalligraphy();
                    }
                    KCCommand.reqGetPenAlgoModeCMD();
                }
            }, 1000);
        }

        @Override
        public void onBleDisConnect() {
            // Only the flag changes; the saved address and device name stay.
            mDeviceConnected = false;
            Log.i("=========onConnectFail", "连接失败");
            EventBus.getDefault().post(new Events.DeviceDisconnected());

        }

        @Override
        public void onBleDeviceReady() {

        }

        @Override
        public void onRecvSetShutDownTimeoutRes(Boolean flag) {

        }

        @Override
        public void onRecvReadSHowDownTimeoutRes(int i) {

        }

        @Override
        public void notSupportBle() {
            ToastUtils.showShort("不支持ble蓝牙");
        }

        @Override
        public void notOpenBle() {
            ToastUtils.showShort("蓝牙功能尚未打开");
        }

        @Override
        public void onMissingPermission(String s) {
            ToastUtils.showShort("蓝牙未授权 " + s);
        }

        @Override
        public void resetFactory(boolean success) {

        }

        @Override
        public void onRcvPower(int power) {
            mPenBattery = power + "";
            LogUtil.i("blueDelegate", "notifyBattery 电量 " + power);
            // The warning latches: 3700 re-arms it, 3500 posts one event, 3400 posts nothing until
            // a reading above 3600 arrives again.
            if (power > 3600) {
                warned = true;
            } else {
                if (warned) {
                    warned = false;
                    EventBus.getDefault().post(new Events.ReceiveDeviceBattery(19, warned));
                }
            }

        }

        @Override
        public void onRecvCaptureCameraImgLen(int i) {

        }

        @Override
        public void onRecvCaptureCameraImgDone(boolean b, String s, int i) {

        }

        @Override
        public void onRecvOffLineDataPause(boolean b) {

        }

        @Override
        public void onRecvMemerySize(int i) {

        }

        @Override
        public void onRecvOffLineDataLength(boolean b, int i) {

        }

        @Override
        public void onRecvOffLineDataDelete(boolean b) {

        }

        @Override
        public void onRecvOffLineDataDone(boolean b, int i) {

        }

        @Override
        public void onRecvAdjPenResult(boolean b) {

        }

        @Override
        public void onRecvSetCIDCMDResult(boolean b) {

        }

        @Override
        public void onRecvSetBleMacAddrResult(boolean b) {

        }

    }


    /**
     * The last PointBean argument is true only on a page change: with nowPageId -1, a dot on page
     * 5 posts true and sets 5, and the next dot on page 5 posts false.
     */
    private void changeSyncPoint(KCDot dot) {
        if (nowPageId == dot.getPageID()) {
            EventBusUtils.INSTANCE.postEvent(new Events.PointBean(dot, bookType, false));
        } else {
            nowPageId = dot.getPageID();
            EventBusUtils.INSTANCE.postEvent(new Events.PointBean(dot, bookType, true));
        }
    }


    public void initKaixinSDK() {
        try {
            //算法模式回调
            MidaTixBleManager.getInstance().setPenAlgoCallback(new IPenAlgoCallback() {
                @Override
                public void onGetAlgo(int algoMode) {
                    if (algoMode != 1) {
                        KCCommand.reqSetPenAlgoModeCMD(1);
                    }
                }

                @Override
                public void onSetAlgoResult(boolean success) {
                    Log.i("KC", "是否成功设置笔端的算法模式:" + success);
                }
            });
            //蓝牙事件回调
            MidaTixBleManager.getInstance().setCallback(new ConnectBluetoothListener());

        } catch (KCBLEException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onResponse(BaseRequest request, ReqPageInfo.Data response) {
    }

    @Override
    public void onResponseError(BaseRequest request) {
        // isRequest is cleared for any failure; the rest runs only for the current page request.
        isRequest = false;
        if (request != mPageRequest) {
            return;
        }

        mPageRequest = null;
        // Both request and data are dropped so getPageInfo returns null, and screens get
        // ReceiveError with the form error text.
        mPageResponse = null;
        EventBus.getDefault().post(new Events.ReceiveError(getString(R.string.form_error_message)));
    }

    /**
     * Each flag lets only one paper-info or page-type request run at a time; later calls return at
     * once.
     */
    private boolean isLoad = false;
    private boolean isType = false;
    public boolean isRequest = false;

    private void requestPaperInfo(int page_id, String id_new, int id, float pageStartX, float pageStartY) {
        if (isLoad) {
            return;
        }
        isLoad = true;
        MainVM.INSTANCE.getPaperInfo(page_id, id_new, id, new DesCallBack<bbbBean>() {

            @Override
            public void failed(Throwable th) {
                isLoad = false;
                isRequest = false;
            }

            @Override
            public void success(bbbBean info) {
                isLoad = false;
                // Only a sonp holding "_" goes on to requestPageType, since that method splits it
                // into ids.
                if (info.getSonp() != null && info.getSonp().contains("_")) {
                    requestPageType(info.getSonp(), id_new);
                }

            }
        });
    }


    private void requestPageType(String soup, String page_id) {

        if (isType) {
            isRequest = false;
            return;
        }
        isType = true;
        new ReqPageType(new ReqPageType.Params(soup, App.getInstance().getUser_2().user_id), new BaseResponse<ReqPageType.Data>() {
            @Override
            public void onResponse(BaseRequest request, ReqPageType.Data response) {
                isType = false;
                // soup must hold at least four numeric parts: "1_2_3_4" gives section 1, owner 2,
                // book 3, page 4.
                String[] ids = soup.split("_");

                if (response.bookType != 3) {
                    // While nowStudy is 3, a page that is not of type 3 only posts CheckBook and
                    // leaves the current page unchanged.
                    if (App.getInstance().nowStudy == 3) {
                        EventBus.getDefault().post(new Events.CheckBook(response.bookType, soup, page_id));
                        isRequest = false;
                        return;
                    }
                    pageBBB_Id = Integer.parseInt(page_id);
                    mSectionID = Integer.parseInt(ids[0]);
                    mOwnerID = Integer.parseInt(ids[1]);
                    mBookID = Integer.parseInt(ids[2]);
                    mPageID = Integer.parseInt(ids[3]);
                    bookType = response.bookType;
                    mPageRequest = new ReqPageInfo(new ReqPageInfo.Params(App.getInstance().getUser_2().user_id, Integer.parseInt(ids[0]),
                            Integer.parseInt(ids[1]), Integer.parseInt(ids[2]), Integer.parseInt(ids[3])), BaseApplication.this, null);
                    mPageRequest.request();
                } else {
                    // While Api.isSync is true, a type-3 page only posts CheckBook(3) and is not
                    // adopted.
                    if(Api.isSync == true){
                        EventBus.getDefault().post(new Events.CheckBook(3));
                        isRequest = false;
                        return;
                    }
                    pageBBB_Id = Integer.parseInt(page_id);
                    bookType = response.bookType;
                    mSectionID = Integer.parseInt(ids[0]);
                    mOwnerID = Integer.parseInt(ids[1]);
                    mBookID = Integer.parseInt(ids[2]);
                    mPageID = Integer.parseInt(ids[3]);
                    mPageRequest = new ReqPageInfo(new ReqPageInfo.Params(App.getInstance().getUser_2().user_id, Integer.parseInt(ids[0]),
                            Integer.parseInt(ids[1]), Integer.parseInt(ids[2]), Integer.parseInt(ids[3])), BaseApplication.this, null);
                    mPageRequest.request();

                    // With isOne already true the one-word screen is open, so isRequest is
                    // cleared; otherwise OneWordActivity is opened and isRequest stays set.
                    if (Api.isOne == true) {
                        isRequest = false;
                    } else {
                        Intent intent = new Intent(App.getContext(), OneWordActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }

            }

            @Override
            public void onResponseError(BaseRequest request) {
                // Both flags are cleared, so the next requestPageType call can run.
                isType = false;
                isRequest = false;
            }
        }, null).request();
    }
}

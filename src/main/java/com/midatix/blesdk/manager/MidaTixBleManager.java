/*
 * Holds Bluetooth LE state: the adapter, the scanner, the open GATT link and its two
 * characteristics, the registered listeners, a device item map, a current Mode and several string
 * fields. Apart from the empty constructors, each method picks a runtime entry by its return type
 * and then casts the object results. The entries are v for void, z for boolean, i for int, j for
 * long and l for objects. The inner GATT callback and the anonymous scan callback receive Android
 * events and forward them in the same way. The static access methods let those inner classes read
 * and write the manager's private fields.
 */
package com.midatix.blesdk.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;

import com.baidu.protect.sdk.Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb;
import com.midatix.blesdk.interfaces.IBleEventEx;
import com.midatix.blesdk.interfaces.IBleEventM;
import com.midatix.blesdk.interfaces.IBleOtaDataEvent;
import com.midatix.blesdk.interfaces.IDotCallback;
import com.midatix.blesdk.interfaces.IOfflinDataEvent;
import com.midatix.blesdk.interfaces.IPageIDCallback;
import com.midatix.blesdk.interfaces.IPenAlgoCallback;
import com.midatix.blesdk.interfaces.IPenFuncEx;
import com.midatix.blesdk.interfaces.KCBLEException;
import com.midatix.blesdk.model.KCBleDevice;
import com.midatix.blesdk.model.MidaTixBleItem;
import com.midatix.blesdk.model.MidaTixBleItemMap;
import com.midatix.blesdk.model.KCxy2mm;

import java.util.List;

// Method bodies are executed by the protection runtime; each call passes a method id and its arguments.
public class MidaTixBleManager {
    /**
     * Starts null. Because it is volatile, a write made on one thread is visible to reads on other
     * threads, which matters if the shared instance is created on first use.
     */
    private static volatile MidaTixBleManager INSTANCE = null;

    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothLeScanner mBluetoothLeScanner;
    private Context mContext;
    /**
     * Both characteristics start null, so any code that uses them must cope with null until a
     * value has been assigned.
     */
    private BluetoothGattCharacteristic RxChar = null;
    private BluetoothGattCharacteristic TxChar = null;

    /**
     * Starts null. access$400 and access$402 are the static accessors typed for a BluetoothGatt,
     * so the inner classes have to go through them to read or replace a link.
     */
    private BluetoothGatt mGatt = null;
    private BluetoothDevice mDev = null;

    private IBleEventEx callBack;
    /**
     * Created together with the manager, so unlike most fields here it is non-null from the start.
     * access$500 is the static accessor of this type.
     */
    private MidaTixBleItemMap mPensArr = new MidaTixBleItemMap();

    /**
     * An instance field and not a constant, so each manager holds its own copy.
     */
    private String TAG = "KCBlePenManager";
    private boolean isOpenTestModel = false;
    /**
     * access$900 and access$902 are the only static accessors typed long.
     */
    private long nIdex = 0;

    /**
     * Starts non-null, like allCameraImgData below.
     */
    private String allOfflineData = "";

    /**
     * These listener fields start null, so code must allow for no listener being set.
     * setDoOfflineDataEventcallback, setPenFuncExCallback, setmCallBack and
     * setRecvOtaCallbackEvent take these interface types.
     */
    private IOfflinDataEvent doOfflineDataEventcallback;
    private int testPause = 0;
    private IPenFuncEx penFuncExCallback;
    private IBleEventM mCallBack;
    private IBleOtaDataEvent otaCallbackEvent;
    private String allCameraImgData = "";


    /**
     * Static nested, so it holds no reference to a manager. Its three public listener fields are
     * read and written without synchronization, so updates from several threads need ordering from
     * outside.
     */
    static class CallbackInfo {
        public IDotCallback mDotCallback;
        public IPageIDCallback mPageIDCallback;
        public IPenAlgoCallback mPenAlgoCallback;
    }
    /**
     * Starts null, so reading a listener through it needs a null check until an object is
     * assigned. setDotCallback and setPenAlgoCallback take the matching listener types.
     */
    private CallbackInfo mCallbackInfo;

    private boolean isMultiMode = false;

    private int offlineDataLen = 200;

    /**
     * The flag defaults to false. getKCConfig is package-private and is the only method shown that
     * returns this type.
     */
    static class KCConfig {
        public boolean mInterceptIllegalPageID = false;
    }

    /**
     * Public, so callers can pass a value to setMode and setMPenMode and compare what getMode
     * returns. Enum constants are singletons, so == compares them correctly.
     */
    public enum Mode {
        NORMAL,
        OTA,
        OFFLINE1,
        OFFLINE2,
        CameraImg
    }

    /**
     * Starts at NORMAL, so a mode is defined before setMode is ever called. access$1000 is the
     * static accessor of this type.
     */
    private Mode mode = Mode.NORMAL;

    /**
     * A public inner class, so creating one needs a manager instance, as in manager.new
     * MidaTixBleItemImpl(). It adds nothing to MidaTixBleItem.
     */
    public class MidaTixBleItemImpl extends MidaTixBleItem {

    }


    /**
     * Private, so code outside this class cannot construct a manager and has to go through
     * getInstance.
     */
    private MidaTixBleManager() {

    }

    // Static accessors used by the inner classes; resolved by name at runtime.
    static boolean access$100(MidaTixBleManager manager) {
        // These static helpers pass null as the receiver and the manager as an argument. The
        // versions ending in 02 also take the new value and return a value of the same type.
        return Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.z(-16056, null, manager);
    }

    static Mode access$1000(MidaTixBleManager manager) {
        return (Mode) Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.l(-16055, null, manager);
    }

    static IBleOtaDataEvent access$1100(MidaTixBleManager manager) {
        return (IBleOtaDataEvent) Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.l(-16050, null, manager);
    }

    static IPenFuncEx access$1200(MidaTixBleManager manager) {
        return (IPenFuncEx) Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.l(-16049, null, manager);
    }

    static String access$1300(MidaTixBleManager manager) {
        return (String) Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.l(-16052, null, manager);
    }

    static String access$1302(MidaTixBleManager manager, String value) {
        return (String) Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.l(-16051, null, manager, value);
    }

    static String access$1400(MidaTixBleManager manager) {
        return (String) Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.l(-16014, null, manager);
    }

    static String access$1402(MidaTixBleManager manager, String value) {
        return (String) Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.l(-16013, null, manager, value);
    }

    static CallbackInfo access$1500(MidaTixBleManager manager) {
        return (CallbackInfo) Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.l(-16016, null, manager);
    }

    static IBleEventM access$200(MidaTixBleManager manager) {
        return (IBleEventM) Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.l(-16015, null, manager);
    }

    static IBleEventEx access$300(MidaTixBleManager manager) {
        return (IBleEventEx) Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.l(-16010, null, manager);
    }

    static BluetoothGatt access$400(MidaTixBleManager manager) {
        return (BluetoothGatt) Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.l(-16009, null, manager);
    }

    static BluetoothGatt access$402(MidaTixBleManager manager, BluetoothGatt gatt) {
        return (BluetoothGatt) Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.l(-16012, null, manager,
                gatt);
    }

    static MidaTixBleItemMap access$500(MidaTixBleManager manager) {
        return (MidaTixBleItemMap) Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.l(-16011, null, manager);
    }

    static String access$600(MidaTixBleManager manager) {
        return (String) Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.l(-16006, null, manager);
    }

    static BluetoothGattCharacteristic access$700(MidaTixBleManager manager) {
        return (BluetoothGattCharacteristic) Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.l(-16005, null, manager);
    }

    static BluetoothGattCharacteristic access$702(MidaTixBleManager manager, BluetoothGattCharacteristic characteristic) {
        return (BluetoothGattCharacteristic) Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.l(-16008, null, manager,
                characteristic);
    }

    static BluetoothGattCharacteristic access$800(MidaTixBleManager manager) {
        return (BluetoothGattCharacteristic) Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.l(-16007, null, manager);
    }

    static BluetoothGattCharacteristic access$802(MidaTixBleManager manager, BluetoothGattCharacteristic characteristic) {
        return (BluetoothGattCharacteristic) Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.l(-16002, null, manager,
                characteristic);
    }

    static long access$900(MidaTixBleManager manager) {
        // The j entry returns a primitive long, so no cast or unboxing appears.
        return Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.j(-16001, null, manager);
    }

    static long access$902(MidaTixBleManager manager, long value) {
        // The long is boxed with Long.valueOf so that it travels as an object argument. The result
        // still comes back as a primitive.
        return Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.j(-16004, null, manager, Long.valueOf(value));
    }

    public static MidaTixBleManager getInstance() {
        // Static, so neither an instance nor any arguments are passed. The result is cast, so any
        // object that is not a MidaTixBleManager throws ClassCastException here.
        return (MidaTixBleManager) Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.l(-16030, null, null);
    }

    private void initConfig(Context application) {
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-16029, this, application);
    }

    /**
     * Inner and not static, so each instance is tied to the manager that created it. Each override
     * shown passes the callback itself and its arguments, and boxes int values with
     * Integer.valueOf.
     */
    class KCBluetoothGattCallback extends BluetoothGattCallback {

        /**
         * Private, so only code inside MidaTixBleManager can create this callback.
         */
        private KCBluetoothGattCallback() {}

        /**
         * Takes the same string and item pair that MidaTixBleManager$KCBluetoothGattCallback$1
         * captures.
         */
        private void doOriginalPacketEvent(String value, MidaTixBleItem penBleItem) {
            Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-16035, this, value, penBleItem);
        }

        private void doOnceDoOfflineData(MidaTixBleItem penBleItem) {
            Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-16036, this, penBleItem);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // status is an Android GATT status. BluetoothGatt.GATT_SUCCESS, which is 0, marks a
            // successful discovery, and any other value is passed along unchanged.
            Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-16059, this, gatt, Integer.valueOf(status));
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // gatt and characteristic are handed over as received. Nothing here copies the
            // characteristic's value before the call.
            Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-16061, this, gatt, characteristic);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-16064, this, gatt, characteristic,
                    Integer.valueOf(status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-16063, this, gatt, characteristic,
                    Integer.valueOf(status));
        }


        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // newState is a BluetoothProfile connection state such as STATE_CONNECTED (2) or
            // STATE_DISCONNECTED (0). status is passed separately, so an error code can be seen
            // alongside the new state.
            Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-16058, this, gatt, Integer.valueOf(status),
                    Integer.valueOf(newState));
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-16057, this, gatt, descriptor,
                    Integer.valueOf(status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Like onDescriptorRead, this passes the descriptor and the boxed status, so a failed
            // write can be told apart from a successful one by that status.
            Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-16060, this, gatt, descriptor,
                    Integer.valueOf(status));
        }

        /**
         * 刷新缓存
         */
        private synchronized void refreshDeviceCache(BluetoothGatt gatt) {
            // synchronized locks this callback object, so two calls on the same callback run one
            // after the other. The unsynchronized overrides are not blocked by that lock.
            Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-16062, this, gatt);
        }

    }


    /**
     * Declares the checked KCBLEException, so callers must catch or rethrow it even though the
     * result is a plain boolean.
     */
    public boolean checkSelfPermission() throws KCBLEException {
        return Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.z(-16028, this, null);
    }

    public void closeAdjPen() {
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-16027, this, null);
    }

    /**
     * connectDevice and mConnectPen take the same KCBleDevice type and can both throw
     * KCBLEException. mDisconnectPen takes one device and mDisconnectAllPens takes none.
     */
    public void connectDevice(KCBleDevice pen) throws KCBLEException {
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-16022, this, pen);
    }

    public KCxy2mm changeXY(double x, double y) {
        // Both doubles are boxed before the call. A null result passes through the KCxy2mm cast,
        // while an object of another type throws ClassCastException.
        return (KCxy2mm) Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.l(-16025, this, Double.valueOf(x),
                Double.valueOf(y));
    }

    public float[] conver2ScreenXY(int screenW, int screenH, float nx, float ny) {
        // Boxed in the order width, height, x, y. A null array passes through the cast, so check
        // the result before reading index 0 or 1.
        return (float[]) Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.l(-16021, this, Integer.valueOf(screenW),
                Integer.valueOf(screenH), Float.valueOf(nx), Float.valueOf(ny));
    }


    /**
     * enableCalligraphy, disableCalligraphy and isUsingCalligraphy form a set, and the query gets
     * a primitive boolean from the z entry.
     */
    public void disableCalligraphy() {
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-16024, this, null);
    }

    public void disconnect() {
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-16023, this, null);
    }


    public void enableCalligraphy() {
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-16018, this, null);
    }

    /**
     * Package-private, so only classes in com.midatix.blesdk.manager can call this.
     */
    CallbackInfo getCallbackInfo() {
        return (CallbackInfo) Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.l(-16017, this, null);
    }

    public Context getContext() {
        return (Context) Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.l(-16020, this, null);
    }

    public boolean getIsOpenTestModel() {
        return Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.z(-16019, this, null);
    }

    KCConfig getKCConfig() {
        // Package-private like getCallbackInfo. mKCConfig is declared just below and starts null,
        // and Java lets a field be declared after the methods that refer to it.
        return (KCConfig) Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.l(-16110, this, null);
    }

    private KCConfig mKCConfig;

    public Mode getMode() {
        return (Mode) Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.l(-16109, this, null);
    }

    public int getOfflineDataLen() {
        // The i entry returns a primitive int directly.
        return Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.i(-16112, this, null);
    }

    public void init(Context context) {
        // A public setup method taking a Context. initConfig, initPython and initWriter also take
        // a Context but are private, so only code in this class can reach them.
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-16111, this, context);
    }

    public void inject(Object callback) {
        // Takes a plain Object, so the compiler checks no type, and a callback of the wrong kind
        // is not caught at compile time.
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-16106, this, callback);
    }

    public boolean isBleOpen() throws KCBLEException {
        // Unlike isBtEnabled and isSupportBle, this check can throw KCBLEException.
        return Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.z(-16105, this, null);
    }


    private boolean checkIfMissingPermission() {
        // The private boolean check beside the public checkSelfPermission, but it declares no
        // checked exception.
        return Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.z(-16003, this, null);
    }

    public boolean isBtEnabled() {
        return Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.z(-16108, this, null);
    }

    public boolean isSupportBle() {
        return Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.z(-16107, this, null);
    }

    public boolean isUsingCalligraphy() {
        return Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.z(-16102, this, null);
    }

    public void mConnectPen(KCBleDevice pen) throws KCBLEException {
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-16101, this, pen);
    }

    public void mDisconnectAllPens() {
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-16104, this, null);
    }

    public void mDisconnectPen(KCBleDevice pen) {
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-16103, this, pen);
    }


    public void mWriteCommand(String value, BluetoothDevice dev) {
        // Takes the command string plus a target device, while writeCommand takes only the string.
        // Neither returns a value, so a caller cannot see success or failure from the call.
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-16098, this, value, dev);
    }

    public void offDotHexToFile() {
        // The Hex and Json methods come in on and off pairs, and each takes no arguments.
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-16097, this, null);
    }

    public void offDotJsonToFile() {
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-16100, this, null);
    }

    public void onDotHexToFile() {
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-16099, this, null);
    }

    public void onDotJsonToFile() {
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-16126, this, null);
    }

    public void openAdjPen() {
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-16125, this, null);
    }


    public void setCallback(IBleEventEx callback) throws KCBLEException {
        // Declares KCBLEException, so registering a callback can fail, and the caller has to
        // handle that.
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-16128, this, callback);
    }

    public void setDoOfflineDataEventcallback(IOfflinDataEvent doOfflineDataEventcallback) throws KCBLEException {
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-16127, this, doOfflineDataEventcallback);
    }

    public void setDotCallback(IDotCallback dotCallback) {
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-16122, this, dotCallback);
    }

    public void setIsOpenTestModel(boolean isOpenTestModel) {
        // The flag is boxed with Boolean.valueOf for the call.
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-16121, this, Boolean.valueOf(isOpenTestModel));
    }


    public void setMPenMode(Mode mode, BluetoothDevice dev) {
        // Pairs a Mode with a BluetoothDevice, while setMode takes only the Mode.
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-16124, this, mode, dev);
    }

    public void setMode(Mode mode) {
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-16123, this, mode);
    }

    public void setPenAlgoCallback(IPenAlgoCallback penAlgoCallback) {
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-16118, this, penAlgoCallback);
    }

    public void setPenFuncExCallback(IPenFuncEx penFuncExCallback) {
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-16117, this, penFuncExCallback);
    }

    public void setRecvOtaCallbackEvent(IBleOtaDataEvent callbackEvent) {
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-16120, this, callbackEvent);
    }

    public void setmCallBack(IBleEventM mCallBack) {
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-16119, this, mCallBack);
    }

    /**
     * Created whenever a manager is constructed. Inside its methods, this is the anonymous
     * ScanCallback and not the manager, so that object is the receiver the runtime gets.
     */
    private ScanCallback scanBleCallback = new ScanCallback() {

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            // Android calls this when scan results are delivered in batches, with a list instead
            // of a single result.
            Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-16037, this, results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            // errorCode is one of the ScanCallback.SCAN_FAILED_ constants and is boxed for the
            // call.
            Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-16040, this, Integer.valueOf(errorCode));
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // callbackType tells which ScanSettings callback type produced the result, for example
            // CALLBACK_TYPE_ALL_MATCHES.
            Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-16039, this, Integer.valueOf(callbackType), result);
        }
    };

    // 开始扫描设备
    public void startScan() throws KCBLEException {
        // Can throw KCBLEException, while stopScan declares no exception.
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-16114, this, null);
    }

    // 停止扫描设备
    public void stopScan() {
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-16113, this, null);
    }

    public String wp_crypto_decrypt(String hex) throws Exception {
        // Both crypto methods take and return a String and declare the broad Exception, so callers
        // must handle any checked exception. The hex argument is passed on unchanged.
        return (String) Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.l(-16116, this, hex);
    }

    public String wp_crypto_encrypt(String hex) throws Exception {
        return (String) Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.l(-16115, this, hex);
    }

    public void writeCommand(String command) {
        // Passes only the command string, with this as the receiver.
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-16078, this, command);
    }


    private void initPython(Context context) {
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-16032, this, context);
    }

    private void initWriter(Context context) {
        Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.v(-16031, this, context);
    }

    private char[] string2chars(String input) throws Exception {
        // Private and declares Exception. A null result passes through the char[] cast as null.
        return (char[]) Ae50b932cabd34bdb9341ccbdbcf974c2059a66fb.l(-16026, this, input);
    }


}

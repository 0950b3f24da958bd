/*
 * Shows and edits the signed-in user's profile and settings. User info is fetched on create and
 * again on every resume, and setData fills the labels, the avatar and the oldPhone field that the
 * phone and about taps pass on. A name change, and the avatar key after an upload, go back to the
 * server through MainVM.updateUser. Changing the avatar runs as a chain: updateSelect asks for
 * permissions, the camera or gallery result goes to crop, and crop's result goes to getToken, then
 * qiniuUpload, then uploadIcon. The file and URI fields are created once by initFile and reused by
 * every step of that chain.
 */
package com.oblarex.aishufa.v2.activity

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.imageview.ShapeableImageView
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.oblarex.aishufa.R
import com.oblarex.aishufa.pojo.BindingErrBean
import com.oblarex.aishufa.pojo.QiniuBean
import com.oblarex.aishufa.pojo.UserDataBean
import com.oblarex.aishufa.requestNet.Api
import com.oblarex.aishufa.requestNet.DesCallBack
import com.oblarex.aishufa.requestNet.MainVM
import com.oblarex.aishufa.ui.activities.WebInfoActivity
import com.oblarex.aishufa.ui.activities.WebPlayActivity
import com.oblarex.aishufa.utils.DeviceUtils
import com.oblarex.aishufa.utils.LogUtil
import com.oblarex.aishufa.utils.SPUtils
import com.oblarex.aishufa.utils.SettingUtil
import com.oblarex.aishufa.utils.UiUtils
import com.oblarex.aishufa.v2.popup.ClearCachePopup
import com.oblarex.aishufa.v2.popup.LogoutPopup
import com.oblarex.aishufa.v2.popup.SettingMacPopup
import com.oblarex.aishufa.v2.popup.UpdateNamePopup
import com.oblarex.aishufa.v2.utils.ViewUtil
import com.oblarex.aishufa.word.App
import com.oblarex.aishufa.word.BaseActivity
import com.oblarex.aishufa.word.activities.LoginActivity
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UploadManager
import java.io.File
import java.util.Locale
import org.json.JSONException

/**
 * 修改信息
 * */
class InformationV2Activity : BaseActivity(),View.OnClickListener {
    /**
     * Fills the local cache and version labels first, then requests user info. It wires the
     * tappable rows, restores the saved MAC suffix and decides whether the notes row is shown.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_v2_information)
        initData()
        requestUserInfo()
        ViewUtil.onTouchClick(findViewById(R.id.back))
        ViewUtil.onTouchClick(findViewById(R.id.name))
        ViewUtil.onTouchClick(findViewById(R.id.clear_cache))
        ViewUtil.onTouchClick(findViewById(R.id.phone))
        ViewUtil.onTouchClick(findViewById(R.id.pay_vip))
        ViewUtil.onTouchClick(findViewById(R.id.about))
        ViewUtil.onTouchClick(findViewById(R.id.logout))
        ViewUtil.onTouchClick(findViewById(R.id.biji))
        ViewUtil.onTouchClick(findViewById(R.id.settingMac))
        // Only a value saved by showSettingMacPopup under "mac_end" is shown; without one the
        // label keeps its layout text.
        if (SPUtils.getInstance(this).contains("mac_end")){
            findViewById<TextView>(R.id.textmac).text = SPUtils.getInstance(this).getString("mac_end")
        }
        // When deviceName is null, neither branch runs and the notes row keeps whatever visibility
        // the layout gives it.
        if (App.getInstance().deviceName != null){
            var deviceName = App.getInstance().deviceName
            // contains is case-sensitive, so "SmartPen" shows the row while "smartpen" hides it.
            if (deviceName.contains("Smart")){
                findViewById<LinearLayout>(R.id.biji).visibility = View.VISIBLE
            }else{
                findViewById<LinearLayout>(R.id.biji).visibility = View.GONE
            }
        }
    }

    /**
     * Refetches on every resume, so changes made on screens opened from here show on return. On
     * first launch, onCreate and onResume each send a request.
     */
    override fun onResume() {
        super.onResume()
        requestUserInfo()
    }
    /**
     * A null view matches no branch and does nothing.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.back ->{
                finish()
            }
            R.id.clear_cache ->{//清理缓存
                showClearCachePopup()
            }
            R.id.pay_vip ->{//支付
                val bundle = Bundle()
                bundle.putString("url", Api.PAY_URL)
                jumpActivity(WebPlayActivity::class.java, bundle)
            }
            R.id.phone ->{
                val bundle = Bundle()
                // Holds the mobile number from the last successful setData. It stays an empty
                // string until the first user-info response arrives.
                bundle.putString("oldPhone", oldPhone)
                jumpActivity(AccountV2Activity::class.java,bundle)
            }
            R.id.name ->{//妙笔昵称
                showUpdateNamePopup()
            }
            R.id.about ->{//关于我们
                val bundle = Bundle()
                bundle.putString("from", "about")
                bundle.putString("oldPhone", oldPhone)
                jumpActivity(WebInfoActivity::class.java, bundle)
            }
            R.id.logout ->{//退出登录
                showLogoutPopup()
            }
            // Starts the avatar chain by opening the camera-or-gallery dialog.
            R.id.update ->{//图标修改
                updateSelect()
            }
            R.id.version ->{
            }
            R.id.biji ->{//笔记过渡页面
                val intent = Intent(this, BijiChangeActivity::class.java)
                // With SINGLE_TOP, an instance already at the top of the task receives the intent
                // instead of a new copy being created.
                intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
            }
            R.id.settingMac ->{//修改MAC
                showSettingMacPopup()
            }
        }
    }
    /**
     * Reads only local values, the cache size and the app version name, with no network call.
     */
    private fun initData(){
        findViewById<TextView>(R.id.text_cache).text = UiUtils.getTotalCacheSize(this)
        findViewById<TextView>(R.id.text_version).text = SettingUtil.getVersionName(this)
    }
    /**
     * Uses the token and user id stored in SPUtils. A failure is ignored, so the screen keeps the
     * values it already shows.
     */
    private fun requestUserInfo(){
        MainVM.requestUserInfo(SPUtils.getInstance(this).auth_token,
            SPUtils.getInstance(this).userId,object :DesCallBack<UserDataBean>{
                override fun success(any: UserDataBean) {
                    setData(any)
                }

                override fun failed(e: Throwable) {

                }
            })
    }
    private var oldPhone = ""
    private var userName = ""
    private var userLogo = ""
    /**
     * Runs inside runOnUiThread so that view updates happen on the main thread whichever thread
     * delivers the callback.
     */
    private fun setData(any: UserDataBean){
        runOnUiThread {
            Glide.with(this)
                .asBitmap()
                .load(any.user.logo)
                .placeholder(R.mipmap.iv_logo_head)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(findViewById<ShapeableImageView>(R.id.image_user_logo))
            // The top label shows nick_name and text_name shows real_name; uploadUsers later sets
            // both to the same new name.
            findViewById<TextView>(R.id.text_user)?.text = any.user.nick_name
            findViewById<TextView>(R.id.text_uid)?.text = "UID:"+any.user.id
            userName = any.user.real_name
            userLogo = any.user.logo
            findViewById<TextView>(R.id.text_name).text = any.user.real_name
            // The label gets the number as formatted by UiUtils.PhoneNumber, while oldPhone keeps
            // the raw mobile value for the next screens.
            findViewById<TextView>(R.id.text_phone).text = UiUtils.PhoneNumber(any.user.mobile)
            oldPhone = any.user.mobile
        }
    }
    /**
     * On confirm, clears the App's user, calls activityClear and then opens LoginActivity. The
     * popup itself only shows until a button is pressed.
     */
    private fun showLogoutPopup(){
        LogoutPopup(this).setBtnClick {
            //清除数据--执行退出操作
            App.getInstance().setUser(null)
            App.getInstance().activityClear()
            startActivity(Intent(this, LoginActivity::class.java))
        }.showPopupWindow()
    }
    /**
     * Recomputes the size after clearing, so the label shows what is left rather than a fixed
     * zero.
     */
    private fun showClearCachePopup(){
        ClearCachePopup(this).setBtnClick {
            UiUtils.clearAllCache(applicationContext)
            findViewById<TextView>(R.id.text_cache).text = UiUtils.getTotalCacheSize(this)
            ToastUtils.showShort("清理完成")
        }.showPopupWindow()
    }
    private fun showUpdateNamePopup(){
        UpdateNamePopup(this).setBtnClick {
            uploadUsers(it)
        }.showPopupWindow()
    }
    private fun showSettingMacPopup(){
        SettingMacPopup(this).setBtnClick {
            // Locale.ROOT makes lowercasing independent of the device language. Under a Turkish
            // locale, for example, "I" would not become a plain "i".
            val sb: StringBuilder = StringBuilder(it.lowercase(Locale.ROOT))
            // 在字符串中插入
            sb.insert(2, ":")
            var macFormat: String = sb.toString()
            SPUtils.getInstance(this).put("mac_end", macFormat)
            findViewById<TextView>(R.id.textmac).text = macFormat
        }.showPopupWindow()
    }
    /**
     * Sends only realName. On success both name labels are set to the new value directly, without
     * refetching user info; on failure the error message is toasted, or a generic text when it is
     * null or empty.
     */
    private fun uploadUsers(name:String){
        val map : MutableMap<String,String> = mutableMapOf()
        map["realName"] = name
        MainVM.updateUser(SPUtils.getInstance(this).auth_token,SPUtils.getInstance(this).userId,map,object :DesCallBack<BindingErrBean>{
            override fun success(any: BindingErrBean) {
                ToastUtils.showShort("修改成功")
                findViewById<TextView>(R.id.text_name).text = name
                findViewById<TextView>(R.id.text_user).text = name
            }
            override fun failed(e: Throwable) {
                if (e.message.isNullOrEmpty()){
                    ToastUtils.showShort("请求失败")
                }else{
                    ToastUtils.showShort(e.message)
                }
            }
        })
    }


    //选择上传头像
    fun initFile(){
        if (file ==null && cropFile == null && imageUri == null && imageCropUri == null) {
            file = File(DeviceUtils.getSDCardPath() + "/temp.jpg")
            cropFile = File(DeviceUtils.getSDCardPath() + "/temp_crop.jpg")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageUri = FileProvider.getUriForFile(
                    this,
                    App.getInstance().packageName + ".fileProvider",
                    file!!
                )
                imageCropUri = FileProvider.getUriForFile(this, App.getInstance().packageName + ".fileProvider", cropFile!!)
            } else {
                imageUri = Uri.fromFile(file!!)
                imageCropUri = Uri.fromFile(cropFile!!)
            }
        }
    }
    /**
     * 从相机获取图片
     */
    fun getImageFromCamera(dialog : Dialog) {
        initFile()
        // 调用系统相机
        val intentCamera = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intentCamera.putExtra("return-data", false)
        // The camera writes the full picture to imageUri instead of returning it in the result,
        // and onActivityResult then crops that same URI.
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        intentCamera.putExtra(
            "outputFormat",
            Bitmap.CompressFormat.JPEG.toString()
        ) // 直接输出为JPEG格式
        intentCamera.putExtra("noFaceDetection", true)
        startActivityForResult(intentCamera, REQUEST_CODE_CAPTURE_CAMEIA)
        // The chooser dialog closes only after the camera intent has been started.
        dialog.dismiss()
    }

    /**
     * 从相册获取图片
     */
    fun getImageFromAlbum(dialog : Dialog) {
        initFile()
        // The picked image's URI comes back in the result's data and is passed straight to crop.
        val intentImageCover = Intent(Intent.ACTION_PICK)
        intentImageCover.type = "image/*"
        startActivityForResult(intentImageCover, REQUEST_CODE_PICK_IMAGE)
        dialog.dismiss()
    }

    /**
     * The three request codes let onActivityResult tell the camera, gallery and crop results
     * apart.
     */
    private val REQUEST_CODE_CAPTURE_CAMEIA = 101
    private val REQUEST_CODE_PICK_IMAGE = 102
    private val REQUEST_CODE_CROP = 103
    private var file: File? = null
    private var cropFile: File? = null
    private var imageUri: Uri? = null
    private var imageCropUri: Uri? = null
    /**
     * Set by getToken just before qiniuUpload reads it.
     */
    private var token :String?= null
    /**
     * Asks a cropping activity for a square 1:1 selection scaled to 300×300 and written to
     * imageCropUri, not returned in the extras. The read and write grant flags let that app read
     * the source URI and write to the FileProvider output.
     */
    private fun crop(uri: Uri) {
        val intent = Intent()
        intent.action = "com.android.camera.action.CROP"
        intent.setDataAndType(uri, "image/*")
        intent.putExtra("crop", "true")
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        intent.putExtra("aspectX", 1)
        intent.putExtra("aspectY", 1)
        intent.putExtra("outputX", 300)
        intent.putExtra("outputY", 300)
        intent.putExtra("return-data", false)
        intent.putExtra("output", imageCropUri)
        intent.putExtra(
            "outputFormat",
            Bitmap.CompressFormat.JPEG.toString()
        ) // 直接输出为JPEG格式
        intent.putExtra("noFaceDetection", true)
        startActivityForResult(intent, REQUEST_CODE_CROP)
    }

    /**
     * A result that is not OK, for any of the three codes, is dropped with no message.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == RESULT_OK) {
            if (intent == null || intent.data == null) {
                return
            }
            crop(intent.data!!)
        } else if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA && resultCode == RESULT_OK) {
            if (imageUri == null) {
                return
            }
            crop(imageUri!!)
        } else if (requestCode == REQUEST_CODE_CROP && resultCode == RESULT_OK) {
            // Checks only that the output URI exists, not that the crop file was written.
            if (imageCropUri != null) {
                getToken()
            } else {
                ToastUtils.showShort("裁剪失败!请重试")
            }
        }
    }
    /**
     * When uptoken is null, success does nothing at all and no upload starts.
     */
    private fun getToken(){
        MainVM.getQiNiuToken(object :DesCallBack<QiniuBean>{
            override fun success(any: QiniuBean) {
                if (any.uptoken != null){
                    token = any.uptoken                     //执行上传操作
                    qiniuUpload()
                }
            }
            override fun failed(e: Throwable) {
                ToastUtils.showShort(e.message)
            }
        })
    }
    private fun qiniuUpload(){
        // Files above the 512 KiB threshold are sent in 256 KiB pieces. A 600 KiB file, for
        // example, goes as three pieces: 256, 256 and 88 KiB.
        val config = Configuration.Builder()
            .chunkSize(256 * 1024)  //分片上传时，每片的大小
            .putThreshhold(512 * 1024)  //启用分片上传阀值
            .connectTimeout(10)        //链接超时
            .responseTimeout(60)       //服务器响应超时
            .zone(Api.UPLOAD_ZONE)     //设置区域
            .build()
        val uploadManager = UploadManager(config)
        // The storage key for the object is built by SettingUtil.getUploadUrl from the user id.
        val md5 = SettingUtil.getUploadUrl(SPUtils.getInstance(this).userId, this)
        LogUtil.i("上传图片MD5：："+md5)
        LogUtil.i("上传图片File Name：："+cropFile?.name)
        // The handler gets the response info and JSON body. Only when the upload is OK and the
        // body has "key" does it continue; a JSONException from reading the key is logged and
        // nothing else happens.
        uploadManager.put(cropFile, md5, token, { _, info, res ->
            try {
                GsonUtils.toJson(info)
                if (info.isOK) {
                    // 从返回结果中取出 key
                    if (res != null && res.has("key")) {
                        // Sends the stored key to the profile. The avatar view is then filled from
                        // the local crop file on disk, without waiting for that call's result.
                        uploadIcon(res.getString("key"))
                        runOnUiThread {
                            Glide.with(this)
                                .asBitmap()
                                .load(BitmapFactory.decodeFile(cropFile!!.absolutePath))
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(findViewById<ShapeableImageView>(R.id.image_user_logo))
                        }
                    } else {
                        ToastUtils.showShort("上传失败!1请重新上传")
                    }
                } else {
                    ToastUtils.showShort("上传失败!2请重新上传!" )
                }
            } catch (e: JSONException) {
                LogUtil.e("TAG_UPDATE",e.message)
            }
        }, null)
    }
    /**
     * Saves the upload key as the user's "avatar" field. Success or failure only shows a toast,
     * since the image view was already set by qiniuUpload.
     */
    private fun uploadIcon(avatarKey: String){
        val map : HashMap<String,String> = HashMap<String,String>()
        map["avatar"] = avatarKey
        MainVM.updateUser(SPUtils.getInstance(this).auth_token,SPUtils.getInstance(this).userId,map,object :DesCallBack<BindingErrBean>{
            override fun success(any: BindingErrBean) {
                ToastUtils.showShort("上传成功")
            }

            override fun failed(e: Throwable) {
                ToastUtils.showShort(e.message)
            }

        })
    }
    /**
     * Builds a chooser dialog: the camera needs both CAMERA and WRITE_EXTERNAL_STORAGE, and the
     * gallery needs only storage. Each goes ahead only when all are granted. The dialog is
     * dismissed inside getImageFromCamera or getImageFromAlbum, so after a refusal it stays open.
     */
    private fun updateSelect() {
        val builder = AlertDialog.Builder(this)
        val view = layoutInflater.inflate(R.layout.layout_icon_dialog, null)
        builder.setView(view)
        val dialog = builder.create()
        view.findViewById<View>(R.id.tv_cancel).setOnClickListener { dialog.dismiss() }
        view.findViewById<View>(R.id.tv_one).setOnClickListener {

            XXPermissions.with(this)
                .permission(Permission.CAMERA)
                .permission(Permission.WRITE_EXTERNAL_STORAGE)
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: List<String?>, all: Boolean) {
                        if (all) {
                            // 拍照
                            getImageFromCamera(dialog)
                        } else {
                            ToastUtils.showShort("权限不足，请重新获取")
                        }
                    }

                    override fun onDenied(permissions: List<String?>, never: Boolean) {
                        super.onDenied(permissions, never)
                        ToastUtils.showShort("获取拍照权限失败！")
                    }
                })
        }
        view.findViewById<View>(R.id.tv_two).setOnClickListener {
            XXPermissions.with(this)
                .permission(Permission.WRITE_EXTERNAL_STORAGE)
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: List<String?>, all: Boolean) {
                        if (all) {
                            // 相册
                            getImageFromAlbum(dialog)
                        } else {
                            ToastUtils.showShort("权限不足，请重新获取")
                        }
                    }

                    override fun onDenied(permissions: List<String?>, never: Boolean) {
                        super.onDenied(permissions, never)
                        ToastUtils.showShort("获取权限失败！")
                    }
                })
        }
        // Window attributes are changed after show(), once the dialog's window is in use. The
        // background is cleared so only the inflated layout is drawn.
        dialog.show()
        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawable(null)
        }
        val params = window?.attributes
        params?.gravity = Gravity.BOTTOM
        val wm = getSystemService(WINDOW_SERVICE) as WindowManager
        // The dialog's width is set to the display width and its gravity to the bottom, so it
        // spans the screen along the lower edge.
        val d = wm.defaultDisplay
        params?.width = d.width
        window?.attributes = params
    }
}

/*
 * Shows the signed-in user's profile and lets them change the avatar and the real name. On create
 * it loads the user record through MainVM, using the id and auth token from SPUtils, and fills the
 * header views. A new avatar follows one path through onActivityResult: camera or album, then the
 * system crop activity writing a square JPEG to a fixed temp file, then a Qiniu upload token, the
 * upload, and finally an updateUser call that stores the returned key under "avatar". The file and
 * URI fields are built once by initFile and shared by every request code, and token must be set
 * before qiniuUpload runs. Name edits must match a 2 to 6 Chinese-character pattern before they
 * are sent as "realName".
 */
package com.oblarex.aishufa.ui.activities

import android.Manifest
import android.app.Activity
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
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.FileProvider
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.oblarex.aishufa.R
import com.oblarex.aishufa.pojo.BindingErrBean
import com.oblarex.aishufa.pojo.QiniuBean
import com.oblarex.aishufa.pojo.UserDataBean
import com.oblarex.aishufa.requestNet.Api
import com.oblarex.aishufa.requestNet.DesCallBack
import com.oblarex.aishufa.requestNet.MainVM
import com.oblarex.aishufa.utils.DeviceUtils
import com.oblarex.aishufa.utils.LogUtil
import com.oblarex.aishufa.utils.SPUtils
import com.oblarex.aishufa.utils.SettingUtil
import com.oblarex.aishufa.utils.StatusBarUtils
import com.oblarex.aishufa.word.App
import com.oblarex.aishufa.word.BaseActivity
import com.oblarex.aishufa.word.activities.ForgetActivity
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UploadManager

import java.io.File

import kotlinx.android.synthetic.main.activity_information.*

import org.json.JSONException

/*
用户信息
 */
class InformationActivity : BaseActivity(), View.OnClickListener {

    /**
     * Full-size camera photo, written by the camera app through imageUri.
     */
    private var file: File? = null

    /**
     * Crop output, written through imageCropUri; qiniuUpload uploads this same file and decodes it
     * for the local preview.
     */
    private var cropFile: File? = null

    private var imageUri: Uri? = null

    private var imageCropUri: Uri? = null

    /**
     * The three request codes tell onActivityResult which step of the avatar chain has just
     * returned.
     */
    private val REQUEST_CODE_CAPTURE_CAMEIA = 101

    private val REQUEST_CODE_PICK_IMAGE = 102

    private val REQUEST_CODE_CROP = 103

    /**
     * Assigned only in getToken's success callback just before qiniuUpload reads it; reading it
     * earlier would throw UninitializedPropertyAccessException.
     */
    private lateinit var token: String


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtils.with(this).init()
        // The light status bar flag needs API 23 (M), so it is guarded; LAYOUT_FULLSCREEN lets the
        // content draw under the status bar.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        setContentView(R.layout.activity_information)
        // Asynchronous: setData fills the views later, once the response arrives.
        requestUserInfo()
        iv_back.setOnClickListener { finish() }
        ll_logo.setOnClickListener { updateSelect() }
        ll_name.setOnClickListener { updateEdit() }
    }

    /**
     * Opens ForgetActivity with a "title" extra, so that screen can show a change-password heading
     * instead of its own.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_update_pwd -> {
                val intent = Intent(this, ForgetActivity::class.java)
                val bundle = Bundle()
                bundle.putString("title", "修改密码")
                intent.putExtras(bundle)
                startActivity(intent)

            }
        }
    }

    /**
     * The logo is loaded as a Bitmap so it can be wrapped in a RoundedBitmapDrawable with
     * isCircular set, clipping it to a circle; the uid shown comes from SPUtils, not from the
     * response.
     */
    private fun setData(any: UserDataBean) {
        Glide.with(this).asBitmap().load(any.user.logo).diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(object : BitmapImageViewTarget(iv_logo) {
                override fun setResource(resource: Bitmap?) {
                    val circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(resources, resource)
                    circularBitmapDrawable.isCircular = true
                    iv_logo?.setImageDrawable(circularBitmapDrawable)
                }
            })
        tv_name?.text = any.user.real_name
        tv_phone?.text = any.user.mobile
        tv_uid?.text = SPUtils.getInstance(this).userId
    }

    private fun requestUserInfo() {
        val auth_token = SPUtils.getInstance(this).auth_token
        val userId = SPUtils.getInstance(this).userId
        MainVM.requestUserInfo(auth_token, userId, object : DesCallBack<UserDataBean> {
            override fun success(any: UserDataBean) {
                setData(any)
            }

            // Only the exception message is shown; the views keep their layout defaults.
            override fun failed(e: Throwable) {
                ToastUtils.showShort(e.message)
            }
        })
    }

    /**
     * The all-null guard means paths and URIs are built only on the first call in this activity
     * instance; later photos reuse them, so each new capture or crop overwrites temp.jpg and
     * temp_crop.jpg.
     */
    fun initFile() {
        if (file == null && cropFile == null && imageUri == null && imageCropUri == null) {
            file = File(DeviceUtils.getSDCardPath() + "/temp.jpg")
            cropFile = File(DeviceUtils.getSDCardPath() + "/temp_crop.jpg")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageUri = FileProvider.getUriForFile(
                    this,  //与清单文件中android:authorities值相同
                    App.getInstance()
                        .packageName + ".fileProvider", file!!
                )
                imageCropUri = FileProvider.getUriForFile(this, App.getInstance().packageName + ".fileProvider", cropFile!!)
            } else {
                imageUri = Uri.fromFile(file)
                imageCropUri = Uri.fromFile(cropFile)
            }
        }
    }

    /**
     * Because the camera writes to imageUri through EXTRA_OUTPUT, the photo is read back from
     * imageUri in onActivityResult, not from the result intent.
     */
    fun getImageFromCamera(dialog: Dialog) {
        initFile()
        val intent2 = Intent("android.media.action.IMAGE_CAPTURE")
        //保存到指定路径是通过MediaStore.EXTRA_OUTPUT这个extra来指定的。===这里必须为false，下面的程序才可以裁剪
        intent2.putExtra("return-data", false)
        intent2.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        intent2.putExtra(
            "outputFormat",
            Bitmap.CompressFormat.JPEG.toString()
        )
        intent2.putExtra("noFaceDetection", true)
        startActivityForResult(intent2, REQUEST_CODE_CAPTURE_CAMEIA)
        // The chooser dialog is closed only after the camera has been launched.
        dialog.dismiss()
    }

    /**
     * The picked image comes back as the data URI of the result intent, which is passed straight
     * to crop.
     */
    fun getImageFromAlbum(dialog: Dialog) {
        initFile()
        val intent3 = Intent(Intent.ACTION_PICK)
        intent3.type = "image/*"
        startActivityForResult(intent3, REQUEST_CODE_PICK_IMAGE)
        dialog.dismiss()
    }

    /**
     * Receives a content URI (the camera on N and above) or whatever the picker returned. Example:
     * aspect 1:1 with outputX and outputY 300 gives a 300 by 300 JPEG written to imageCropUri.
     */
    private fun crop(uri: Uri?) {
        val intent = Intent()
        intent.action = "com.android.camera.action.CROP"
        intent.setDataAndType(uri, "image/*")
        //下面这个crop=true是设置在图片上可以进行裁剪
        intent.putExtra("crop", "true")
        // The read grant lets the crop app open the source URI, and the write grant lets it save
        // to imageCropUri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        //aspectX , aspectY :宽高的比例
        intent.putExtra("aspectX", 1)
        intent.putExtra("aspectY", 1)
        //outputX , outputY : 裁剪图片宽高
        intent.putExtra("outputX", 300)
        intent.putExtra("outputY", 300)
        intent.putExtra("return-data", false)
        //指定输出到file方案
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageCropUri)
        intent.putExtra(
            "outputFormat",
            Bitmap.CompressFormat.JPEG.toString()
        )
        intent.putExtra("noFaceDetection", true)
        startActivityForResult(intent, REQUEST_CODE_CROP)
    }

    /**
     * Each OK result moves the chain on one step: pick or capture leads to crop, and crop leads to
     * getToken. Any other result, including a cancelled one, falls into the empty else branch and
     * the chain stops.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == Activity.RESULT_OK -> {
                // With no picked URI there is nothing to crop, so the chain ends.
                if (data == null || data.data == null) return
                crop(data.data)
            }
            requestCode == REQUEST_CODE_CAPTURE_CAMEIA && resultCode == Activity.RESULT_OK -> {
                if (imageUri == null) {
                    return
                }
                crop(imageUri)
            }
            // The crop app saved its output to cropFile, so no data is read from the intent here.
            requestCode == REQUEST_CODE_CROP && resultCode == Activity.RESULT_OK -> {
                if (imageCropUri == null) {
                    ToastUtils.showShort("裁剪失败!请重试")
                    return
                }
                getToken()
            }
            else -> {
            }
        }
    }

    /**
     * A response whose uptoken is null ends the chain without a message.
     */
    private fun getToken() {
        MainVM.getQiNiuToken(object : DesCallBack<QiniuBean> {
            override fun success(any: QiniuBean) {
                if (any.uptoken != null) {
                    token = any.uptoken!!
                    qiniuUpload()
                }
            }

            override fun failed(e: Throwable) {
                ToastUtils.showShort(e.message)
            }
        })
    }

    /**
     * Files over the 524288-byte threshold (512 * 1024) are sent in 262144-byte chunks (256 *
     * 1024). A 300 by 300 crop holds 270000 bytes even uncompressed, so the JPEG is below the
     * threshold and goes in a single request.
     */
    private fun qiniuUpload() {
        val mConfig = Configuration.Builder()
            .chunkSize(256 * 1024)         // 分片上传时，每片的大小
            .putThreshhold(512 * 1024)     // 启用分片上传阀值
            .connectTimeout(10)            // 链接超时
            .responseTimeout(60) // 服务器响应超时
            .zone(Api.UPLOAD_ZONE)
            .build()
        val uploadManager = UploadManager(mConfig)
        val tag = SPUtils.getInstance(this).userId
        // The object key requested for the upload is derived from the user id by SettingUtil.
        val splicingFileName = SettingUtil.getUploadUrl(tag, this)
        LogUtil.i("上传图片MD5：：$splicingFileName")
        LogUtil.i("上传图片File Name：：" + cropFile?.name)
        // The key stored on the profile is the one echoed back in the response JSON, not
        // splicingFileName.
        uploadManager.put(
            cropFile,
            splicingFileName,
            token,
            { key, info, res ->
                try {
                    GsonUtils.toJson(info)
                    if (info.isOK) {
                        // A successful response without "key" only shows a toast; a JSONException
                        // from getString is caught below and only logged.
                        if (res != null && res.has("key")) {
                            val key1 = res.getString("key")
                            uploadIcon(key1)
                            // The preview decodes the local cropFile instead of downloading the
                            // upload, and it is posted to the UI thread because it updates
                            // iv_logo.
                            runOnUiThread {
                                Glide.with(this).asBitmap()
                                    .load(BitmapFactory.decodeFile(cropFile!!.absolutePath))
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(object : BitmapImageViewTarget(iv_logo) {
                                        override fun setResource(resource: Bitmap?) {
                                            val circularBitmapDrawable =
                                                RoundedBitmapDrawableFactory.create(
                                                    resources,
                                                    resource
                                                )
                                            circularBitmapDrawable.isCircular = true
                                            iv_logo?.setImageDrawable(circularBitmapDrawable)
                                        }
                                    })
                            }
                        } else {
                            ToastUtils.showShort("上传失败!1请重新上传")
                        }
                    } else {
                        ToastUtils.showShort("上传失败!2请重新上传!")
                    }
                } catch (e: JSONException) {
                    LogUtil.e("TAG_UPDATE", e.message)
                }
            },
            null
        )
    }

    /**
     * Sends a single "avatar" field holding the upload key; success only shows a toast, since
     * qiniuUpload has already put the new image into iv_logo.
     */
    private fun uploadIcon(str: String) {
        val hashMap = HashMap<String, String>()
        hashMap["avatar"] = str
        val auth_token = SPUtils.getInstance(this).auth_token
        val userId = SPUtils.getInstance(this).userId
        MainVM.updateUser(auth_token, userId, hashMap, object : DesCallBack<BindingErrBean> {
            override fun success(any: BindingErrBean) {
                ToastUtils.showShort("上传成功")
            }

            override fun failed(e: Throwable) {
                ToastUtils.showShort(e.message)
            }
        })
    }

    /**
     * On success the shown name becomes str; both outcomes close the dialog, and a null or empty
     * error message is replaced with a fixed fallback text.
     */
    private fun uploadUsers(str: String, dialog: Dialog) {
        val hashMap = HashMap<String, String>()
        hashMap["realName"] = str
        val auth_token = SPUtils.getInstance(this).auth_token
        val userId = SPUtils.getInstance(this).userId
        MainVM.updateUser(auth_token, userId, hashMap, object : DesCallBack<BindingErrBean> {
            override fun success(any: BindingErrBean) {
                ToastUtils.showShort("修改成功")
                dialog.dismiss()
                findViewById<TextView>(R.id.tv_name).text = str
            }

            override fun failed(e: Throwable) {
                ToastUtils.showShort(if (e.message.isNullOrEmpty()) "请求失败" else e.message)
                dialog.dismiss()
            }
        })
    }

    /**
     * 设置头像获取方式
     */
    private fun updateSelect() {
        // Bottom-sheet chooser: tv_one requests camera plus storage permissions, tv_two only
        // storage, and the chosen action closes the dialog after launching its intent.
        val dialog = Dialog(this, R.style.dialogstyle)
        val inflate = layoutInflater.inflate(R.layout.layout_icon_dialog, null)
        inflate.findViewById<View>(R.id.tv_cancel).setOnClickListener {
            dialog.dismiss()
        }
        inflate.findViewById<View>(R.id.tv_one).setOnClickListener {
            XXPermissions.with(this@InformationActivity)
                .permission(Manifest.permission.CAMERA)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                        // all is true only when every requested permission was granted; a partial
                        // grant shows a toast and leaves the dialog open.
                        if (all) {
                            getImageFromCamera(dialog)
                        } else {
                            ToastUtils.showShort("权限不足，请重新获取")
                        }
                    }

                    override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                        super.onDenied(permissions, never)
                        ToastUtils.showShort("获取拍照权限失败！")
                    }
                })
        }
        inflate.findViewById<View>(R.id.tv_two).setOnClickListener {
            XXPermissions.with(this@InformationActivity)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .request(object : OnPermissionCallback {
                    override fun onGranted(permissions: MutableList<String>, all: Boolean) {
                        if (all) {
                            getImageFromAlbum(dialog = dialog)
                        } else {
                            ToastUtils.showShort("权限不足，请重新获取")
                        }
                    }

                    override fun onDenied(permissions: MutableList<String>, never: Boolean) {
                        super.onDenied(permissions, never)
                        ToastUtils.showShort("获取权限失败！")
                    }
                })
        }
        // The window is configured after the listeners are set and before show, so the sheet
        // appears pinned to the bottom centre.
        val dialogWindow = dialog.window
        dialogWindow?.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
        dialogWindow?.setContentView(inflate)
        dialog.show()
    }

    private fun updateEdit() {
        val dialog = Dialog(this, R.style.dialogstyle)
        val inflate = layoutInflater.inflate(R.layout.layout_edit_dialog, null)
        val tv_cancel = inflate.findViewById<View>(R.id.tv_cancel)
        val tv_confirm = inflate.findViewById<View>(R.id.tv_confirm)
        val editText = inflate.findViewById<View>(R.id.et_content) as EditText
        tv_cancel.setOnClickListener {
            dialog.dismiss()
        }
        tv_confirm.setOnClickListener {
            // matches needs the whole text to be 2 to 6 characters in U+4E00 to U+9FA5. Example:
            // two such characters pass; one or seven fail, as does any Latin letter, digit or
            // space.
            val pattern = "[\\u4e00-\\u9fa5]{2,6}"
            val regix =
                editText.text.toString().matches(Regex(pattern))
            if (!regix) {
                ToastUtils.showShort("请输入2-6位的汉字哦")
                return@setOnClickListener
            }
            // The dialog stays open until the updateUser request returns, whether it succeeds or
            // fails.
            uploadUsers(editText.text.toString(), dialog)
        }
        dialog.setContentView(inflate)
        dialog.show()
    }

}

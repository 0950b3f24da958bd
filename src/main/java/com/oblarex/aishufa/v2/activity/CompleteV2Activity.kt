/*
 * Shows the user's current avatar and name, taken from the "logo" and "name" intent extras, and
 * lets the user save a new real name or replace the avatar. The avatar path runs from a popup
 * choice to a permission request, then to a camera or gallery intent, then to a crop intent that
 * writes to cropFile. After that the code fetches a Qiniu upload token, uploads cropFile, and
 * saves the returned key as "avatar" through MainVM.updateUser. The fields file, cropFile,
 * imageUri and imageCropUri are filled once by initFile and later read by the result handlers, and
 * token is set by getToken before qiniuUpload reads it.
 */
package com.oblarex.aishufa.v2.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import androidx.core.content.FileProvider

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.oblarex.aishufa.R
import com.oblarex.aishufa.pojo.BindingErrBean
import com.oblarex.aishufa.pojo.QiniuBean
import com.oblarex.aishufa.requestNet.Api
import com.oblarex.aishufa.requestNet.DesCallBack
import com.oblarex.aishufa.requestNet.MainVM
import com.oblarex.aishufa.utils.DeviceUtils
import com.oblarex.aishufa.utils.LogUtil
import com.oblarex.aishufa.utils.SPUtils
import com.oblarex.aishufa.utils.SettingUtil
import com.oblarex.aishufa.v2.popup.UpdateIconPopup
import com.oblarex.aishufa.v2.utils.ViewUtil
import com.oblarex.aishufa.word.App
import com.oblarex.aishufa.word.BaseActivity
import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UploadManager

import java.io.File

import org.json.JSONException
import org.json.JSONObject

/**
 * onClick routes taps by view id: zhuxiao closes the screen, the avatar opens the source chooser,
 * and btn_finish validates and submits the name.
 */
class CompleteV2Activity : BaseActivity(), View.OnClickListener {

    /**
     * The camera writes its full photo here, through imageUri.
     */
    private var file: File? = null//头像
    /**
     * The crop activity writes its output here, through imageCropUri, and this file is what gets
     * uploaded and shown as the new avatar.
     */
    private var cropFile: File? = null//裁剪之后的头像

    /**
     * Stays null until initFile runs, after which it is a FileProvider or file URI pointing at
     * file.
     */
    private var imageUri: Uri? = null//图片
    private var imageCropUri: Uri? = null//图片截取

    /**
     * These three request codes let onActivityResult tell the capture, pick and crop results
     * apart.
     */
    private val REQUEST_CODE_CAPTURE_CAMEIA = 101
    private val REQUEST_CODE_PICK_IMAGE = 102
    private val REQUEST_CODE_CROP = 103
    /**
     * Holds the token from the last successful getToken call, and qiniuUpload passes it to
     * UploadManager.put.
     */
    private var token: String? = null//七牛token

    /**
     * Both extras lookups use `!!`, so the activity throws here if it is started without any
     * extras.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_v2_complete)
        ViewUtil.onTouchClick(findViewById(R.id.image_user_logo))
        ViewUtil.onTouchClick(findViewById(R.id.zhuxiao))
        Glide.with(this)
            .asBitmap()
            .load(intent.extras!!.getString("logo"))
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(findViewById<ImageView>(R.id.image_user_logo))

        findViewById<EditText>(R.id.edit_name).setText(intent.extras!!.getString("name"))
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.zhuxiao -> finish()
            R.id.image_user_logo -> {
                val popup = UpdateIconPopup(this)
                popup.setBtnClick {
                    // The popup passes 1 for the camera, and any other value takes the album
                    // branch.
                    if (it == 1) {
                        XXPermissions.with(this)
                            .permission(Permission.CAMERA)
                            .permission(Permission.WRITE_EXTERNAL_STORAGE)
                            .request(object : OnPermissionCallback {
                                override fun onGranted(
                                    permissions: MutableList<String>,
                                    all: Boolean
                                ) {
                                    // `all` is true only when every requested permission was
                                    // granted, so a partial grant shows a toast instead of opening
                                    // the camera.
                                    if (all) {
                                        getImageFromCamera()
                                    } else {
                                        ToastUtils.showShort("权限不足，请重新获取")
                                    }
                                }

                                override fun onDenied(
                                    permissions: MutableList<String?>,
                                    never: Boolean
                                ) {
                                    super.onDenied(permissions, never)
                                    ToastUtils.showShort("获取拍照权限失败！")
                                }
                            })

                    } else {
                        XXPermissions.with(this)
                            .permission(Permission.WRITE_EXTERNAL_STORAGE)
                            .request(object : OnPermissionCallback {
                                override fun onGranted(
                                    permissions: MutableList<String>,
                                    all: Boolean
                                ) {
                                    // The album branch needs only the storage permission, and a
                                    // partial grant is handled the same way as in the camera
                                    // branch.
                                    if (all) {
                                        getImageFromAlbum()
                                    } else {
                                        ToastUtils.showShort("权限不足，请重新获取")
                                    }
                                }

                                override fun onDenied(
                                    permissions: MutableList<String?>,
                                    never: Boolean
                                ) {
                                    super.onDenied(permissions, never)
                                    ToastUtils.showShort("获取权限失败！")
                                }
                            })
                    }
                }
                popup.showPopupWindow()
            }
            R.id.btn_finish -> {
                // Accepts names of 2 to 10 characters inclusive, counted as String length, so "Li"
                // passes while a one-character name or an 11-character name shows the toast.
                if (findViewById<EditText>(R.id.edit_name).text.toString().length >= 2 && findViewById<EditText>(
                        R.id.edit_name
                    ).text.toString().length <= 10
                ) {
                    uploadUsers(findViewById<EditText>(R.id.edit_name).text.toString())
                } else {
                    ToastUtils.showShort("请输入真实的名字哦~")
                }
            }
            else -> {}
        }
    }

    /**
     * Sends only realName to updateUser, and success just shows a toast without changing any field
     * or view here.
     */
    private fun uploadUsers(realName: String) {
        val params = HashMap<String, String>()
        params["realName"] = realName
        MainVM.updateUser(
            SPUtils.getInstance(this).auth_token,
            SPUtils.getInstance(this).userId,
            params,
            object : DesCallBack<BindingErrBean> {
                override fun success(any: BindingErrBean) {
                    ToastUtils.showShort("修改成功")
                }

                override fun failed(e: Throwable) {
                    // Falls back to a fixed message when the exception has a null or empty
                    // message.
                    ToastUtils.showShort(if (e.message.isNullOrEmpty()) "请求失败" else e.message)
                }

            })
    }

    /**
     * Runs its body only when all four fields are null, so later calls reuse the same two paths
     * and each capture overwrites temp.jpg and each crop overwrites temp_crop.jpg.
     */
    fun initFile() {
        if (file == null && cropFile == null && imageUri == null && imageCropUri == null) {
            file = File(DeviceUtils.getSDCardPath() + "/temp.jpg")
            cropFile = File(DeviceUtils.getSDCardPath() + "/temp_crop.jpg")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                imageUri = FileProvider.getUriForFile(
                    this@CompleteV2Activity,
                    App.getInstance().packageName + ".fileProvider",
                    file!!
                )
                imageCropUri =
                    FileProvider.getUriForFile(this@CompleteV2Activity, App.getInstance().packageName + ".fileProvider", cropFile!!)
            } else {
                imageUri = Uri.fromFile(file)
                imageCropUri = Uri.fromFile(cropFile)
            }
        }
    }

    /**
     * EXTRA_OUTPUT makes the camera write into imageUri, so the result intent carries no image and
     * onActivityResult crops imageUri instead.
     */
    fun getImageFromCamera() {
        initFile()
        val intent =
            Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        intent.putExtra("return-data", false)
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
        intent.putExtra(
            "outputFormat", Bitmap.CompressFormat.JPEG.toString()
        )
        intent.putExtra("noFaceDetection", true)
        startActivityForResult(intent, REQUEST_CODE_CAPTURE_CAMEIA)
    }

    /**
     * Unlike the camera path, the picked image's URI comes back in the result intent's data.
     */
    fun getImageFromAlbum() {
        initFile()
        val intent = Intent(Intent.ACTION_PICK)
        intent.type = "image/*"
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE)
    }

    /**
     * Asks for a square 1:1 crop scaled to 300 by 300 pixels and written to imageCropUri, and the
     * read and write grant flags let the crop app open the source URI and write to the output URI.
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
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageCropUri)
        intent.putExtra(
            "outputFormat", Bitmap.CompressFormat.JPEG.toString()
        )
        intent.putExtra("noFaceDetection", true)
        startActivityForResult(intent, REQUEST_CODE_CROP)
    }

    /**
     * Only RESULT_OK is handled, so a cancelled capture, pick or crop does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (REQUEST_CODE_PICK_IMAGE == requestCode && RESULT_OK == resultCode) {
            if (data == null || data.data == null) return
            crop(data.data!!)
        } else if (REQUEST_CODE_CAPTURE_CAMEIA == requestCode && RESULT_OK == resultCode) {
            if (imageUri == null) return
            crop(imageUri!!)
        } else if (REQUEST_CODE_CROP == requestCode && RESULT_OK == resultCode) {
            // Once initFile has run, imageCropUri is not null here, so a successful crop always
            // goes on to getToken.
            if (imageCropUri == null) {
                ToastUtils.showShort("裁剪失败!请重试")
                return
            }
            getToken()
        }
    }

    /**
     * If the response has a null uptoken, the chain stops with no message and token keeps its
     * earlier value.
     */
    private fun getToken() {
        MainVM.getQiNiuToken(object : DesCallBack<QiniuBean> {
            override fun success(any: QiniuBean) {
                if (any.uptoken != null) {
                    token = any.uptoken
                    qiniuUpload()
                }
            }

            override fun failed(e: Throwable) {
                ToastUtils.showShort(e.message)
            }

        })
    }

    /**
     * Files larger than 512 KB are uploaded in 256 KB chunks, so a 1 MB crop goes up as 4 chunks
     * while a 300 KB file goes in a single put.
     */
    private fun qiniuUpload() {
        val config = Configuration.Builder()
            .chunkSize(256 * 1024) // 分片上传时，每片的大小
            .putThreshhold(512 * 1024) // 启用分片上传阀值
            .connectTimeout(10) // 链接超时，秒
            .responseTimeout(60) // 服务器响应超时，秒
            .zone(Api.UPLOAD_ZONE) // 设置机房区域
            .build()
        val uploadManager = UploadManager(config)
        val key = SettingUtil.getUploadUrl(
            SPUtils.getInstance(this).userId,
            this
        )
        LogUtil.i("上传图片MD5：：$key")
        LogUtil.i("上传图片File Name：：" + cropFile?.name)
        // The completion handler checks info.isOK and whether the response JSON has a "key" field,
        // and only then saves that key and reloads the preview.
        uploadManager.put(
            cropFile,
            key,
            token,
            { key: String?, info: ResponseInfo, res: JSONObject? ->
                try {
                    GsonUtils.toJson(info)
                    if (info.isOK) {
                        // The server's returned key is what gets saved as the avatar, not the
                        // locally computed key.
                        if (res != null && res.has("key")) {
                            uploadIcon(res.getString("key"))
                            // Glide's into() has to run on the main thread, so the preview reload
                            // is posted with runOnUiThread and decodes cropFile again from disk.
                            runOnUiThread(Runnable {
                                Glide.with(this@CompleteV2Activity)
                                    .asBitmap()
                                    .load(BitmapFactory.decodeFile(cropFile!!.absolutePath))
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(findViewById<ImageView?>(R.id.image_user_logo))
                            })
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
     * 更换头像
     */
    private fun uploadIcon(value: String) {
        // Uses the same updateUser endpoint as the name change, sending the upload key under
        // "avatar".
        val params = HashMap<String, String>()
        params["avatar"] = value
        MainVM.updateUser(
            SPUtils.getInstance(this).auth_token,
            SPUtils.getInstance(this).userId,
            params,
            object : DesCallBack<BindingErrBean> {
                override fun success(any: BindingErrBean) {
                    ToastUtils.showShort("上传成功")
                }

                override fun failed(e: Throwable) {
                    ToastUtils.showShort(e.message)
                }

            })
    }
}

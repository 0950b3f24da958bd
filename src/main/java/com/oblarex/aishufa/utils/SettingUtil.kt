/*
 * Groups independent helpers around the package manager, the dialer, MediaStore and MD5 hashing;
 * they share no state, and only getUploadUrl depends on another helper, MD5encode.
 */
package com.oblarex.aishufa.utils

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore

import com.oblarex.aishufa.word.App

import java.io.File
import java.security.MessageDigest

object SettingUtil {

    /**
     * Returns this package's versionName, or an empty string if the lookup fails.
     */
    fun getVersionName(context: Context): String{
        var versionName: String
        try{
            versionName = context.packageManager.getPackageInfo(
                context.packageName, 0).versionName
        }catch (e: PackageManager.NameNotFoundException){
            versionName = ""
        }
        return versionName
    }

    fun openDial(context: Context, number: String) {
        // ACTION_DIAL only fills the dialer with the number, so the user still places the call;
        // e.g. "123" gives tel:123.
        val uri = Uri.parse("tel:$number")
        val intent = Intent(Intent.ACTION_DIAL, uri)
        context.startActivity(intent)
    }
    /**
     * Returns the package's versionName, or an empty string after printing the lookup error.
     */
    fun packageName(context: Context): String{
        val packageManager = context.packageManager
        var versionName: String
        try {
            versionName = packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            versionName = ""
        }
        return versionName
    }

    /**
     * 返回 根据图片绝对路径 转化成的Uri 对象
     * @param context
     * @param imageFile  图片  （根据图片绝对路径得到）
     * @return
     */
    fun getImageContentUri(context: Context, imageFile: File): Uri? {
        val filePath = imageFile.absolutePath
        // Looks up the MediaStore row whose DATA column equals the file's absolute path.
        val cursor = context.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.Images.Media._ID), MediaStore.Images.Media.DATA + "=? ",
            arrayOf(filePath), null
        )
        if (cursor != null && cursor.moveToFirst()) {
            val id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
            cursor.close()
            val baseUri = Uri.parse("content://media/external/images/media")
            return Uri.withAppendedPath(baseUri, "" + id)
        } else {
            cursor?.close()
            // With no matching row or a null cursor, a new row holding only the path is inserted
            // through the App context's resolver, and insert may return null.
            val values = ContentValues(1)
            values.put(MediaStore.Images.Media.DATA, filePath)
            return App.getContext().contentResolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values
            )
        }
    }

    /**
     * @param userId 用户ID
     * @param context
     * @return 由用户ID和当前时间生成的MD5串
     */
    fun getUploadUrl(userId: String, context: Context): String {
        // The current millisecond time is appended to userId before hashing, so identical ids
        // hashed in the same millisecond give the same value.
        return MD5encode(userId + System.currentTimeMillis())
    }
    /**
     * MD5摘要，返回十六进制字符串
     * @param string
     * @return
     */
    fun MD5encode(string: String): String {
        // If the digest or charset lookup throws, hash stays empty and the result is an empty
        // string.
        var hash = ByteArray(0)
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.toByteArray(charset("UTF-8")))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val hex = StringBuilder(hash.size * 2)
        for (b in hash) {
            // Masks to 0..255 because Kotlin bytes are signed, and pads values under 0x10 so each
            // byte yields two hex digits, e.g. -1 gives "ff" and 10 gives "0a".
            val i = b.toInt() and 0xFF
            if (i < 0x10) {
                hex.append("0")
            }
            hex.append(Integer.toHexString(i))
        }
        return hex.toString()
    }

}

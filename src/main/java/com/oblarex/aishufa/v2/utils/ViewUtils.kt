/*
 * Holds view helpers: a global click debounce, and rendering a view into a bitmap that is saved as
 * a JPEG under DCIM and announced to the media scanner. It also computes an eye-care overlay
 * colour from a clamped percentage and turns a TextView into an endless marquee. The debounce
 * keeps one timestamp shared by every caller.
 */
package com.oblarex.aishufa.v2.utils

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Environment
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

object ViewUtils {


    /**
     * A single value for the whole app, so a click on one view can mark a click on another as
     * fast.
     */
    private var lastClickTime: Long = 0
    /**
     * 判断两次点击的间隔，如果小于millS，则认为是快速点击
     */
    fun isFastClick(millS:Long=800): Boolean {
        val currentClickTime = System.currentTimeMillis()

        // With the default 800, clicks at 1000 and 1500 ms make the second return true without
        // updating lastClickTime, so the window is measured from the last accepted click.
        if (currentClickTime - lastClickTime < millS) {
            return true
        }
        lastClickTime = currentClickTime
        return false
    }


    fun saveBitmapFromView(context: Context,view: View): Boolean {
        val bitmap = view2Bitmap(view)
        // A year-to-second stamp, so two saves within one second get the same name and the later
        // one replaces the earlier.
        val bitName:String=
            SimpleDateFormat("yyyyMMddHHmmss")
                .format(Date())+".JPEG"
        return saveBitmap(context,bitmap,bitName);
    }

    fun view2Bitmap(view: View): Bitmap {
        // Needs a laid-out view; createBitmap throws IllegalArgumentException when width or height
        // is zero.
        val bitmap = Bitmap.createBitmap(view.width,view.height,Bitmap.Config.ARGB_8888)
        val c = Canvas(bitmap)
        // Re-applies the current bounds before drawing onto the bitmap's canvas.
        view.layout(view.left, view.top, view.right, view.bottom)
        view.draw(c)
        return bitmap
    }

    /**
     * Returns false, and tells the media scanner nothing, when the file cannot be opened or written.
     */
    fun saveBitmap(context: Context,bitmap:Bitmap,bitName: String): Boolean {
        val fileName:String
        val file:File
        fileName = Environment.getExternalStorageDirectory().path+"/DCIM/"+bitName;
        file = File(fileName);

        if(file.exists()){
            file.delete();
        }
        var outStream:FileOutputStream? = null
        try {
            outStream = FileOutputStream(file)
            // Compresses at JPEG quality 90; a false result closes the stream and reports failure.
            if(bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outStream)){
                outStream.flush();
                outStream.close();
            } else {
                outStream.close()
                return false
            }

        } catch (e:IOException) {
            return false
        }

        // Asks the media scanner to index the path, once the file is written.
        context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$fileName")))
        return true
    }

    /**
     * 按百分比（限制在10到80之间）计算护眼滤镜颜色
     */
    fun calculateFilterColor(blueFilterPercent: Int = 30): Int {
        // Clamps the input to 10–80, so 5 is treated as 10 and 95 as 80.
        val percent = if (blueFilterPercent < 10) {
            10
        } else if (blueFilterPercent > 80) {
            80
        } else {
            blueFilterPercent
        }
        // At the default 30, cent is 0.375, giving alpha 67, red 128, green 116 and blue 37. At
        // 80, cent is 1, giving alpha 180 with RGB 10, 10, 0.
        val cent = percent.toFloat() / 80f
        val alpha = (180 * cent).toInt()
        val red = (200 - 190 * cent).toInt()
        val green = (180 - 170 * cent).toInt()
        val blue = (60 - cent * 60).toInt()
        return Color.argb(alpha, red, green, blue)
    }

    /**
     * The marquee only scrolls on a single-line view that is selected; setting it focusable helps
     * it keep running.
     */
    fun textMarquee(view: TextView){
        view.setMaxLines(1)
        view.setSingleLine(true)
        view.ellipsize = TextUtils.TruncateAt.MARQUEE //注意区分大小写!
        view.marqueeRepeatLimit = -1 //这个属性是设置跑马灯无限跑
        view.isSelected = true //这个属性设置跑马灯其作用执行跑动
        view.isFocusable = true
        view.isFocusableInTouchMode = true
    }


}

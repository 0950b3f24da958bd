/*
 * Shows one practice character or an image, with its pinyin, structure, stroke count and a
 * stroke-order video, and for type 3 offers a button that fetches the section's records and opens
 * ReviewOneActivity. onCreate reads the extras, fills the header and calls requestVideo, whose
 * MainVM callback fills the text views and sets up the player. A click on the start button checks
 * the connection, then calls requestOneWord, which stores the returned records in static fields on
 * Api and App before starting the next screen. onResume and onPause both set the player
 * orientations to sensor landscape and keep the window fullscreen, and onPause also releases every
 * playing video.
 */
package com.oblarex.aishufa.v2.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import cn.jzvd.Jzvd

import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.oblarex.aishufa.R
import com.oblarex.aishufa.draw.ui.ReviewOneActivity
import com.oblarex.aishufa.pojo.VideoPlayBean
import com.oblarex.aishufa.request.ReqFormPageInfo
import com.oblarex.aishufa.request.ReqPage1Word
import com.oblarex.aishufa.request.core.BaseRequest
import com.oblarex.aishufa.request.core.BaseResponse
import com.oblarex.aishufa.requestNet.Api
import com.oblarex.aishufa.requestNet.DesCallBack
import com.oblarex.aishufa.requestNet.MainVM
import com.oblarex.aishufa.ui.view.MyJzvdStd
import com.oblarex.aishufa.word.App
import com.oblarex.aishufa.word.BaseActivity

class WordPreviewV2Activity : BaseActivity(), View.OnClickListener {

    /**
     * Only the value 3 changes behaviour here: it shows the start button and lets that button call
     * requestOneWord.
     */
    private var type = -1
    /**
     * A value of exactly one character is shown as text; any other length, including empty, is
     * passed to Glide as an image source.
     */
    private var word = ""
    private var courseId = ""
    private var sectionId = ""
    private var json = "{\n" +
            "            \"form_base_id\":611,\n" +
            "            \"form_base_page_id\":4976,\n" +
            "            \"form_def_id\":22171,\n" +
            "            \"unit_nick\":\"587529\",\n" +
            "            \"unit_x0\":131.85,\n" +
            "            \"unit_x1\":232.89,\n" +
            "            \"unit_y0\":16.81,\n" +
            "            \"unit_y1\":44.47,\n" +
            "            \"code_page_id\":582,\n" +
            "            \"form_pdf_img_path\":\"http://images.example/mqlword/customers/10001/form/20210825/078ec9b4c6e34faaa9641cc06f553c5d.png\",\n" +
            "            \"create_time\":\"2021-09-01 20:08:02\"\n" +
            "        }"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_v2_word_preview)

        // When the activity is started without extras, nothing is shown and no request is sent;
        // only the video poster is set below.
        val bundle = intent.extras

        if (bundle != null) {
            // getInt returns 0 for a missing key, so type becomes 0 here rather than staying -1.
            type = bundle.getInt("type")
            word = bundle.getString("word", "")
            courseId = bundle.getString("courseId", "")
            sectionId = bundle.getString("sectionId", "")

            // A one-character word fills text_word, while a longer value such as an image address
            // is loaded into image_word.
            if (word.length == 1) {
                findViewById<TextView>(R.id.text_word).text = word
            } else {
                Glide.with(this).load(word).into(findViewById<ImageView>(R.id.image_word))
            }
            if (type == 3) {
                findViewById<TextView>(R.id.text_start).visibility = View.VISIBLE
            }

            // The video lookup uses the character itself, or sectionId for an image word, and the
            // same name becomes the player title.
            requestVideo(if (word.length != 1) sectionId else word)
        }

        // 视频封面
        Glide.with(this).load(R.mipmap.iv_video_bg1)
                .into(findViewById<MyJzvdStd>(R.id.jzvd_video).posterImageView)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * A null view gives a null id, which matches no branch, so nothing happens.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.text_back -> finish()

            //开始练字
            R.id.text_start -> {
                // 没有网络
                if (!App.isConnected) {
                    // When offline, showStart runs and the method returns before any request is
                    // sent.
                    showStart()
                    return
                }

                val bundle = Bundle()
                bundle.putString("word", word)
                // For any type other than 3 the click does nothing further.
                if (type == 3) {
                    //走接口
                    requestOneWord(courseId, sectionId)
                }
            }
        }
    }

    /**
     * The loading indicator shown here is dismissed by both the success and the failure callback.
     */
    private fun requestVideo(name: String) {
        showLoading()
        MainVM.requestVideoPlay(name, object : DesCallBack<VideoPlayBean> {
            override fun success(any: VideoPlayBean) {
                if (any.bishunData != null) {
                    if (any.bishunData.data.pinyin != null) {
                        // 拼音
                        var pinyinStr = ""
                        // Entries are joined with "/", and no slash follows the last one: ["hao",
                        // "hao2"] gives "hao/hao2", a single entry gives just that entry, and an
                        // empty list gives "".
                        for (i in 0 until any.bishunData.data.pinyin.size) {
                            pinyinStr += if (i == any.bishunData.data.pinyin.size - 1) {
                                any.bishunData.data.pinyin[i]
                            } else {
                                any.bishunData.data.pinyin[i] + "/"
                            }
                        }
                        findViewById<TextView>(R.id.text_pinyin).text = pinyinStr
                    }
                    // The text is built as structure, then " 笔画", then the stroke count, then "画";
                    // bihua is read only when structure is non-null.
                    if (any.bishunData.data.structure != null) {
                        // 结构笔画
                        findViewById<TextView>(R.id.text_structure).text =
                                any.bishunData.data.structure + " 笔画" + any.bishunData.data.bihua + "画"
                    }
                }

                // Plays the second entry of qiniuVideo, or the only one; an empty list is none.
                if (!any.resource.qiniuVideo.isNullOrEmpty()) {
                    // 视频
                    findViewById<MyJzvdStd>(R.id.jzvd_video)
                            .setUp(any.resource.qiniuVideo[minOf(1, any.resource.qiniuVideo.size - 1)].src, name, Jzvd.SCREEN_NORMAL)
                } else {
                    ToastUtils.showShort("暂未上传七牛高清视频资源哦~")
                }

                dismissLoading()
            }

            override fun failed(e: Throwable) {
                // The exception's own message is shown, so its wording comes from the failing
                // call.
                ToastUtils.showShort(e.message)
                dismissLoading()
            }
        })
    }

    private fun requestReqFormPageInfo() {
        // Sends courseId, sectionId and the current user id; success leaves the screen unchanged
        // and an error shows the generic request_error toast.
        val request = ReqFormPageInfo(ReqFormPageInfo.Params(courseId, sectionId, App.getInstance().user_2.user_id),
                object : BaseResponse<ReqFormPageInfo.Data> {
                    override fun onResponseError(request: BaseRequest<*, *>?) {
                        App.getInstance().showToast(R.string.request_error)
                    }

                    override fun onResponse(request: BaseRequest<*, *>?, data: ReqFormPageInfo.Data?) {
                    }
                }, null
        )
        request.request()
    }

    //笔顺的接口
    private fun requestOneWord(courseId: String, sectionId: String) {
        // Loading is dismissed first in both callbacks, before the result is handled.
        showLoading()
        val request = ReqPage1Word(ReqPage1Word.Params(courseId, sectionId, App.getInstance().user_2.user_id),
                object : BaseResponse<ReqPage1Word.Data> {
                    override fun onResponseError(request: BaseRequest<*, *>) {
                        dismissLoading()
                        App.getInstance().showToast(R.string.request_error)
                    }

                    override fun onResponse(request: BaseRequest<*, *>, data: ReqPage1Word.Data?) {
                        dismissLoading()
                        // A non-null recordList means records exist for the word; otherwise the
                        // server's return_msg is shown and the user stays on this screen.
                        if (data!!.recordList != null) {
                            val wordid = data.wordID

                            // Record count, record list, word id and bookType 3 are stored in
                            // shared static state before the launch, so they replace any values
                            // left from an earlier word.
                            Api.oneWordSum = data.recordList.size
                            Api.recordBeanList = data.recordList
                            Api.wordid = data.wordID
                            App.getInstance().bookType = 3
                            // single
                            val intent1 = Intent(this@WordPreviewV2Activity, ReviewOneActivity::class.java)
                            intent1.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
                            // SINGLE_TOP makes Android reuse a ReviewOneActivity that is already
                            // on top of the stack instead of creating a new one.
                            intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent1.putExtra("word", word)
                            intent1.putExtra("wordid", data.wordID)
                            startActivity(intent1)
                            // Finishing here takes this preview off the back stack, so going back
                            // from the review screen does not return to it.
                            finish()
                        } else {
                            ToastUtils.showShort(data.return_msg)
                        }
                    }
                }, null
        )
        request.request()
    }

    override fun onBackPressed() {
        // 视频关闭
        if (Jzvd.backPress()) {
            return
        }
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        // 视频方向问题
        Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        Jzvd.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        hideStable()
    }

    override fun onPause() {
        super.onPause()
        // 视频退出
        Jzvd.releaseAllVideos()
        Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        Jzvd.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
    }

}

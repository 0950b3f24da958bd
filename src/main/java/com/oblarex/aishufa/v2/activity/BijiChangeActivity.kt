/*
 * Calibration screen for the pen-stroke offset. officeX and officeY shift recorded strokes in
 * steps of 0.1. The shifted strokes from App.nowBijiStrokes are redrawn on a CompareV3View,
 * relative to the origin in App.rangeInfo. When the intent carries code_id and unit_id, page
 * details are fetched and stored in App; the extras are then removed, and onNewIntent runs again
 * to set up the ReviewOneV3View from App's page state. OK saves the offset under "OFFICE_X" and
 * "OFFICE_Y" and closes, while cancel reloads the saved offset. Api.isBIJI is true while the
 * screen exists and is cleared in onDestroy.
 */
package com.oblarex.aishufa.v2.activity

import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageView

import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.oblarex.aishufa.R
import com.oblarex.aishufa.request.ReqPageInfo
import com.oblarex.aishufa.request.core.BaseRequest
import com.oblarex.aishufa.request.core.BaseResponse
import com.oblarex.aishufa.requestNet.Api
import com.oblarex.aishufa.utils.LogUtil
import com.oblarex.aishufa.utils.SONPUtil
import com.oblarex.aishufa.utils.SPUtils
import com.oblarex.aishufa.widget.CompareV3View
import com.oblarex.aishufa.widget.ReviewOneV3View
import com.oblarex.aishufa.word.App
import com.oblarex.aishufa.word.BaseActivity

import org.greenrobot.eventbus.EventBus

class BijiChangeActivity : BaseActivity(), View.OnClickListener,
    ReviewOneV3View.OnReviewListener, BaseResponse<ReqPageInfo.Data>{
    /**
     * The offset is added to every stored point before calculateOneV2 converts it, so it is in the
     * same units as the point coordinates.
     */
    var officeX = 0f
    var officeY = 0f
    val PARAMS_PAGE_ID = "page_id"
    val PARAMS_UNIT_ID = "unit_id"
    val PARAMS_CODE_ID = "code_id"
    var nowPos = -1
    /**
     * Filled in onCreate and used by both mmToPx and calculateOneV2; it is 0 until then.
     */
    var densityDpi :Int =0;
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_handwriting)
        Api.isBIJI=true
        val dm = DisplayMetrics()
        this.windowManager.defaultDisplay.getMetrics(dm)
        densityDpi = dm.densityDpi
        // At 480 dpi: 9.41 / 25.4 × 480 = 177.8, which toInt truncates to 177 px.
        Api.wordMM = mmToPx(9.41f, densityDpi.toFloat())

        LogUtil.i("Api.wordMM:"+ Api.wordMM)
        findViewById<ReviewOneV3View>(R.id.rv_3).setDensityDpi(  densityDpi)
        findViewById<ReviewOneV3View>(R.id.rv_3).setOnReviewListener(this)
        findViewById<CompareV3View>(R.id.compare_v2).clearStroke()
        findViewById<ImageView>(R.id.back).setOnClickListener {
            finish()
        }
        // Both keys are read only when OFFICE_X exists; setOK and btn_default always write the two
        // together.
        if (SPUtils.getInstance(this).contains("OFFICE_X")) {
            officeX = SPUtils.getInstance(this).getFloat("OFFICE_X")
            officeY = SPUtils.getInstance(this).getFloat("OFFICE_Y")
        }
        Glide.with(this).load(R.mipmap.gif_biji).into(findViewById<ImageView>(R.id.iamge_gif))

        // Sending the launch intent through onNewIntent makes the first start and a later relaunch
        // follow the same path.
        onNewIntent(intent)
    }

    fun mmToPx( value:Float,  dpi:Float) :Int{
        return (value / 25.4f * dpi).toInt()
    }


    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Both code_id and unit_id trigger a fetch; otherwise the page already in App is used, and
        // pageID -1 means there is none, so the view is left unset.
        if (intent.hasExtra(PARAMS_CODE_ID) &&
            intent.hasExtra(PARAMS_UNIT_ID)
        ) {
            requestPageInfo()
        } else {
            if (App.getInstance().pageID == -1) return
            findViewById<ReviewOneV3View>(R.id.rv_3)
                .setPageInfo(
                    App.getInstance().sectionID,
                    App.getInstance().ownerID,
                    App.getInstance().bookID,
                    App.getInstance().pageID,
                    App.getInstance().pageInfo,
                    App.getInstance().lastStroke,
                    App.getInstance().lastDownX,
                    App.getInstance().lastDownY
                )
        }
    }

    private fun requestPageInfo() {
        // page_id is also required; without it the method returns and the view is never
        // configured.
        if (intent.getIntExtra(PARAMS_PAGE_ID, -1) == -1) return
        val request = ReqPageInfo(
            ReqPageInfo.Params(
                App.getInstance().user_2.user_id,
                intent.getIntExtra(PARAMS_PAGE_ID, -1)
            ), this, null
        )
        request.request()
    }
    override fun onResponseError(request: BaseRequest<*, *>) {
        App.getInstance().showToast(R.string.request_error)
    }

    override fun onResponse(request: BaseRequest<*, *>, data: ReqPageInfo.Data?) {
        if (data != null && "success" == data.return_code) {
            val code_id = intent.getIntExtra(PARAMS_CODE_ID, 0)
            val unitId = intent.getIntExtra(PARAMS_UNIT_ID, 0)
            var rangeLeft = 0f
            var rangeTop = 0f
            // The first form definition whose id equals unit_id supplies the range origin; if none
            // matches, the origin stays at 0,0.
            for (info in data.form_def_list) {
                if (info.form_def_id == unitId) {
                    rangeLeft = info.rect.left
                    rangeTop = info.rect.top
                    break
                }
            }
            // SONPUtil splits the single code_id into the owner, book and page ids that App stores
            // with the fetched data.
            App.getInstance().setPage(
                SONPUtil.getOwnerID(code_id),
                SONPUtil.getBookID(code_id),
                SONPUtil.getPageID(code_id),
                data,
                rangeLeft,
                rangeTop
            )
            // The extras are removed so the repeated onNewIntent takes the else branch and reads
            // App state, rather than starting the same request again.
            intent.removeExtra(PARAMS_CODE_ID)
            intent.removeExtra(PARAMS_PAGE_ID)
            intent.removeExtra(PARAMS_UNIT_ID)
            onNewIntent(intent)
        }
    }
    /**
     * Global flags and App's page are reset here so that later screens do not inherit this
     * screen's state.
     */
    override fun onDestroy() {
        Api.isBIJI=false
        Api.isSync=false
        Api.isOne=false
        App.getInstance().resetPage()
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.view_top -> {
                // Each arrow tap shifts the offset by 0.1 and redraws, but nothing is saved until
                // text_ok.
                officeY -= 0.1f
                drawNowView()
            }
            R.id.view_bottom -> {
                officeY += 0.1f
                drawNowView()
            }
            R.id.view_left -> {
                officeX -= 0.1f
                drawNowView()
            }
            R.id.view_right -> {
                officeX += 0.1f
                drawNowView()
            }
            R.id.btn_default->{
                // Reset, unlike the arrows, saves the zero offset at once and clears the drawing.
                officeX=0F
                officeY=0F
                findViewById<CompareV3View>(R.id.compare_v2).clearStroke()

                SPUtils.getInstance(this).put("OFFICE_X",officeX)
                SPUtils.getInstance(this).put("OFFICE_Y",officeY)
                ToastUtils.showShort("已恢复到默认设置")
            }
            R.id.text_ok -> {
                setOK()
            }
            R.id.text_cancel -> {
                // Cancel drops the strokes, the range and the selection, then returns the offset
                // to the saved values, or to 0 if none are saved; the screen stays open.
                findViewById<CompareV3View>(R.id.compare_v2).clearStroke()
                App.getInstance().nowBijiStrokes.clear()
                App.rangeInfo=null
                findViewById<ReviewOneV3View>(R.id.rv_3).mSelectRangeId=0
                if (SPUtils.getInstance(this).contains("OFFICE_X")) {
                    officeX = SPUtils.getInstance(this).getFloat("OFFICE_X")
                    officeY = SPUtils.getInstance(this).getFloat("OFFICE_Y")
                }else{
                    officeX=0F
                    officeY=0F
                }
            }
        }
    }

    private fun setOK() {
        SPUtils.getInstance(this).put("OFFICE_X", officeX)
        SPUtils.getInstance(this).put("OFFICE_Y", officeY)
        finish()
    }


    override fun onDrawCompareV2(pos: Int, mIndex: Int, force: Int, x: Float, y: Float) {
        // Live points from the review view are drawn unchanged; only drawNowView applies the
        // offset.
        findViewById<CompareV3View>(R.id.compare_v2).drawStroke(mIndex, force, x, y)
    }

    private fun drawNowView() {
        LogUtil.i("drawNowView    点击了")
        // With no stored strokes nothing is redrawn; otherwise the view is cleared first so the
        // new drawing replaces the old one.
        if (App.getInstance().nowBijiStrokes != null && App.getInstance().nowBijiStrokes.size > 0) {
            findViewById<CompareV3View>(R.id.compare_v2).clearStroke()
           for ( list in App.getInstance().nowBijiStrokes){
                   // Each point is stored as "x,y[,force]"
                   for ((index, str) in list.withIndex()){
                       val mArray = str.split(",")
                       // For example, x 12.5 with officeX 0.2 and unit_x0 10 gives 2.7, which at
                       // 480 dpi becomes 2.7 × 480 / 25.4 ≈ 51.02 px.
                       val newX = calculateOneV2(mArray[0].toFloat()+officeX-App.rangeInfo.unit_x0)
                       val newY = calculateOneV2(mArray[1].toFloat()+officeY-App.rangeInfo.unit_y0)
                       LogUtil.i("drawNowView    newX:$newX  newY:$newY")
                       // A point without a third field is drawn with force 0.
                       val force = if (mArray.size > 2) mArray[2].toInt() else 0
                       findViewById<CompareV3View>(R.id.compare_v2).drawStroke(index, force, newX, newY)
                    }
               }
        }
    }

    /**
     * Same scale as mmToPx, but the result stays a Float with no truncation.
     */
    private fun calculateOneV2(value: Float): Float {
        return value * densityDpi / 25.4f
    }
}

/*
 * Runs the sign-up screen. The user enters a phone number, requests an SMS code, then submits the
 * code and a password. Submission registers through MainVM.register and, on success, registers the
 * same phone with the ReqUserRegister service; this activity is that request's BaseResponse
 * listener. The consent flag shares the IS_AGREE preference with LoginActivity, and a 60-second
 * CountDownTimer locks the get-code button after each request.
 */
package com.oblarex.aishufa.word.activities

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Html
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import com.blankj.utilcode.util.ToastUtils
import com.oblarex.aishufa.R
import com.oblarex.aishufa.dialog.LoadingDialog
import com.oblarex.aishufa.pojo.SendSmsCodeBean
import com.oblarex.aishufa.request.ReqUserRegister
import com.oblarex.aishufa.request.core.BaseData
import com.oblarex.aishufa.request.core.BaseRequest
import com.oblarex.aishufa.request.core.BaseResponse
import com.oblarex.aishufa.requestNet.Api
import com.oblarex.aishufa.requestNet.DesCallBack
import com.oblarex.aishufa.requestNet.MainVM
import com.oblarex.aishufa.ui.activities.WebInfoActivity
import com.oblarex.aishufa.utils.SPUtils
import com.oblarex.aishufa.word.App
import com.oblarex.aishufa.word.BaseActivity
import java.util.Calendar
import java.util.HashMap

class RegisterActivity : BaseActivity(), View.OnClickListener, BaseResponse<BaseData> {
    /**
     * Consent state. It is set true only when the stored IS_AGREE is true, and the checkbox
     * toggles it and writes it back.
     */
    private var isAgreed = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        findViewById<TextView>(R.id.tv_yonghuxieyi).text =
                Html.fromHtml("阅读并接受<font color='#CAE8FF'>《" + getString(R.string.app_name) + "隐私政策》</font>")

        findViewById<TextView>(R.id.tv_yinsizhengce).text =

                Html.fromHtml("和 <font color='#CAE8FF'>《" + getString(R.string.app_name) + "用户协议》")
        // Reads the same key LoginActivity writes, so consent given on the login screen appears
        // ticked here.
        if (SPUtils.getInstance(applicationContext).contains("IS_AGREE") && SPUtils.getInstance(applicationContext)
                        .getBoolean("IS_AGREE")
        ) {
            findViewById<ImageView>(R.id.checkbox).setImageDrawable(resources.getDrawable(R.drawable.register_checked))
            isAgreed = true
        } else {
            findViewById<ImageView>(R.id.checkbox).setImageDrawable(resources.getDrawable(R.drawable.register_uncheck))
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.back -> {
                onBackPressed()
            }
            R.id.ll_checked, R.id.checkbox -> {
                isAgreed = !isAgreed
                if (isAgreed) {
                    SPUtils.getInstance(applicationContext).put("IS_AGREE", true)
                    findViewById<ImageView>(R.id.checkbox).setImageDrawable(resources.getDrawable(R.drawable.register_checked))
                } else {
                    SPUtils.getInstance(applicationContext).put("IS_AGREE", false)
                    findViewById<ImageView>(R.id.checkbox).setImageDrawable(
                            resources.getDrawable(R.drawable.register_uncheck)
                    )
                }
            }
            R.id.tv_yinsizhengce -> {

                val bundle = Bundle()
                bundle.putString("url", Api.REGISUSERPAGE1)
                val intent = Intent(this, WebInfoActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
            }

            R.id.tv_yonghuxieyi -> {
                if (isFastClick()) {
                    return
                }
                val bundle = Bundle()
                bundle.putString("url", Api.REGISUSERPAGE)
                val intent = Intent(this, WebInfoActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
            }
            R.id.get_code -> {
                // Unlike the login check, the phone length must be exactly 11 characters.
                // Validation runs before the fast-click check, so a wrong length always shows
                // register_tips2.
                if (findViewById<EditText>(R.id.phone).text.length != 11) {
                    App.getInstance().showToast(R.string.register_tips2)
                    return
                }
                if (isFastClick()) {
                    return
                }
                // The countdown starts before the request is sent and is not stopped when sendCode
                // fails; a failure only shows a toast.
                timer.start()
                sendCode()
            }
            R.id.confirm -> {

                // Checks run in this order and the first failure returns: consent, phone exactly
                // 11 characters, code exactly 6, password at least 6, then the fast-click guard.
                if (!isAgreed) {
                    ToastUtils.showShort("请您阅读并同意下方隐私政策再进行操作")
                    return
                }

                if (findViewById<EditText>(R.id.phone).text.length != 11) {
                    App.getInstance().showToast(R.string.register_tips2)
                    return
                }

                if (findViewById<EditText>(R.id.code).text.length != 6) {
                    App.getInstance().showToast(R.string.register_tips3)
                    return
                }
                if (findViewById<EditText>(R.id.password1).text.length < 6) {
                    App.getInstance().showToast(R.string.register_tips4)
                    return
                }
                if (isFastClick()) {
                    return
                }
                register()
            }
            else -> {

            }
        }
    }


    /**
     * Runs for 60,000 ms with a tick every 1,000 ms. Each tick shows the remaining whole seconds
     * by integer division, so 45,300 ms left displays 45. It also disables the button and greys
     * it; onFinish restores the label, the enabled state and the background.
     */
    private val timer: CountDownTimer = object : CountDownTimer(60 * 1000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            findViewById<AppCompatButton>(R.id.get_code).text = getString(R.string.register_code_backward, millisUntilFinished / 1000)
            findViewById<AppCompatButton>(R.id.get_code).isEnabled = false
            findViewById<AppCompatButton>(R.id.get_code).setBackgroundResource(R.drawable.shape_v2_gradient_gray)
        }

        override fun onFinish() {
            findViewById<AppCompatButton>(R.id.get_code).setText(R.string.register_code_get)
            findViewById<AppCompatButton>(R.id.get_code).isEnabled = true
            findViewById<AppCompatButton>(R.id.get_code).setBackgroundResource(R.drawable.shape_v2_gradient_bg)
        }
    }

    /**
     * 发送验证码
     */
    private fun sendCode() {
        // All whitespace is stripped from the phone number, as in register(). The success callback
        // does nothing, so only failures reach the user.
        val phone = findViewById<EditText>(R.id.phone)
                .text.toString().replace("\\s".toRegex(), "")

        MainVM.sendRegCode(phone, object : DesCallBack<SendSmsCodeBean> {
            override fun failed(e: Throwable) {
                App.getInstance().showToast(e.message)
            }

            override fun success(any: SendSmsCodeBean) {
            }
        })
    }


    /**
     * The loading dialog opened here stays up through shufaRegister and is closed in onResponse or
     * onResponseError, or in failed() below.
     */
    private fun register() {
        showLoading()
        val phone = findViewById<EditText>(R.id.phone)
                .text.toString().replace("\\s".toRegex(), "")
        val password = findViewById<EditText>(R.id.password1)
                .text.toString().replace("\\s".toRegex(), "")

        val map = HashMap<String, String>()
        map["type"] = "1"
        map["mobile"] = phone
        // The code is only trimmed at its ends, while the phone and password have every whitespace
        // character removed.
        map["code"] = findViewById<EditText>(R.id.code).text.toString().trim()
        map["pwd"] = password
        map["sign"] = ""
        MainVM.register(map, object : DesCallBack<Map<String, String>> {

            // The returned map is ignored. Any success moves straight on to the second
            // registration.
            override fun success(any: Map<String, String>) {
                shufaRegister()
            }

            override fun failed(e: Throwable) {
                dismissLoading()
                App.getInstance().showToast(e.message)
            }
        })
    }

    /**
     * The display name gets the current time in milliseconds appended, so repeated sign-ups send
     * different names. The phone and code are read from the fields without whitespace stripping,
     * and the reply comes to this activity's onResponse or onResponseError.
     */
    private fun shufaRegister() {
        ReqUserRegister(
                ReqUserRegister.Params("书法用户" + Calendar.getInstance().timeInMillis,
                        findViewById<EditText>(R.id.phone).text.toString(),
                        findViewById<EditText>(R.id.code).text.toString(),
                        "YOUR_SERVICE_PASSWORD", (SPUtils.getInstance(this).userId)),
                this, LoadingDialog(this)
        ).request()
    }

    /**
     * cancel() stops further ticks, and onFinish() then restores the get-code button's label and
     * state.
     */
    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
        timer.onFinish()
    }

    /**
     * On a transport error the screen stays open so the user can retry.
     */
    override fun onResponseError(request: BaseRequest<*, *>) {
        App.getInstance().showToast(R.string.request_error)
        dismissLoading()
    }

    /**
     * The activity closes after any reply. A non-"success" code (or null data) first shows
     * return_msg, so the user lands back on the previous screen either way.
     */
    override fun onResponse(request: BaseRequest<*, *>, data: BaseData?) {
        dismissLoading()
        if ("success" != data?.return_code) App.getInstance().showToast(data?.return_msg)
        finish()
    }
}

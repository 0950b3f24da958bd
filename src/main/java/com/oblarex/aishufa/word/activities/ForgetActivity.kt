/*
 * Password reset screen. The user requests an SMS code through MainVM.sendRegCode, which starts a
 * 60-second countdown on the code button. The form fields are then checked and submitted through
 * MainVM.passportFindPwd. The title comes from the "title" intent extra, and it also decides
 * whether a successful submit opens LoginActivity before the screen closes. onClick routes by view
 * id to these steps.
 */
package com.oblarex.aishufa.word.activities

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.oblarex.aishufa.R
import com.oblarex.aishufa.pojo.SendSmsCodeBean
import com.oblarex.aishufa.requestNet.DesCallBack
import com.oblarex.aishufa.requestNet.MainVM
import com.oblarex.aishufa.word.App
import com.oblarex.aishufa.word.BaseActivity

class ForgetActivity : BaseActivity(), View.OnClickListener {
    /**
     * Counts 60000 ms in 1000 ms ticks. Each tick shows whole seconds left (59500 ms shows 59) and
     * keeps the button disabled.
     */
    private val timer = object : CountDownTimer(60000, 1000) {
        override fun onTick(time: Long) {
            findViewById<Button>(R.id.get_code).text = getString(R.string.forget_code_backward, time / 1000)
            findViewById<Button>(R.id.get_code).isEnabled = false
        }

        // Restores the button label and enables it again. onDestroy also calls this directly.
        override fun onFinish() {
            findViewById<Button>(R.id.get_code).setText(R.string.forget_code_get)
            findViewById<Button>(R.id.get_code).isEnabled = true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget)
        val bundle = intent.extras
        if (bundle != null) {
            findViewById<TextView>(R.id.tv_title).text = bundle.getString("title")
        }

    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.get_code -> {
                // Checks the raw text length, spaces included, while sendCode strips whitespace
                // before sending. The countdown starts before the request, and a failed request
                // does not stop it.
                if (  findViewById<EditText>(R.id.phone).text.length == 11) {
                    timer.start()
                    sendCode()
                } else {
                    App.getInstance().showToast(R.string.forget_tips1)
                }
            }
            R.id.confirm -> {
                if (findViewById<EditText>(R.id.phone).text.length != 11) {
                    App.getInstance().showToast(R.string.forget_tips1)
                    return
                }
                if (findViewById<EditText>(R.id.code).text.length != 6) {
                    App.getInstance().showToast(R.string.forget_tips2)
                    return
                }
                // The length and match checks use the raw password text, but forget() sends the
                // value with whitespace removed.
                if (findViewById<EditText>(R.id.password1).text.length < 6) {
                    App.getInstance().showToast(R.string.forget_tips3)
                    return
                }
                if (findViewById<EditText>(R.id.password1).text.toString() != findViewById<EditText>(R.id.password2).text.toString()) {
                    App.getInstance().showToast(R.string.forget_tips4)
                    return
                }
                forget()
            }
            R.id.back -> onBackPressed()
        }
    }

    private fun sendCode() {
        // Removes every whitespace character, not only the ends.
        val phoneStr = findViewById<EditText>(R.id.phone).text.toString().replace("\\s".toRegex(), "")
        MainVM.sendRegCode(phoneStr, object : DesCallBack<SendSmsCodeBean> {
            override fun success(any: SendSmsCodeBean) {
            }

            override fun failed(e: Throwable) {
                App.getInstance().showToast(R.string.request_error)
            }
        })
    }

    private fun forget() {
        val phoneStr = findViewById<EditText>(R.id.phone).text.toString().replace("\\s".toRegex(), "")
        val pwd = findViewById<EditText>(R.id.password1).text.toString().replace("\\s".toRegex(), "")

        val maps = HashMap<String, String>()
        maps["type"] = "2"
        maps["mobile"] = phoneStr
        // The code is only trimmed at the ends, unlike the phone and password values.
        maps["code"] = findViewById<EditText>(R.id.code).text.toString().trim()
        maps["password"] = pwd
        // Both password fields send the same stripped first password, since the two were already
        // checked to match.
        maps["re_password"] = pwd
        maps["businessCode"] = "1"

        MainVM.passportFindPwd(maps, object : DesCallBack<Any> {
            override fun success(any: Any) {
                App.getInstance().showToast(R.string.udate_success)
                // Opens LoginActivity only when the title text equals this literal. In every
                // success case the screen then finishes.
                if (findViewById<TextView>(R.id.tv_title).text == "修改密码")  {
                    startActivity(Intent(this@ForgetActivity,LoginActivity::class.java))
                }
                finish()
            }

            override fun failed(e: Throwable) {
                App.getInstance().showToast(R.string.request_error)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the pending ticks, then runs onFinish by hand to reset the button.
        timer.cancel()
        timer.onFinish()
    }
}

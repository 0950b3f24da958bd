/*
 * Collects a phone number, a verification code and a new password in a popup and hands them to a
 * BtnClick listener supplied through setBtnClick. The get-code button checks the phone length,
 * starts a 60-second countdown that disables it, and asks the listener to send a code. The confirm
 * button checks phone, code and password lengths in that order and toasts the first failure.
 * Without a listener neither button calls out and the countdown does not start. Destroying the
 * popup cancels the timer and restores the button.
 */
package com.oblarex.aishufa.v2.popup

import android.annotation.SuppressLint
import android.content.Context
import android.os.CountDownTimer
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton

import com.oblarex.aishufa.R
import com.oblarex.aishufa.word.App

import razerdp.basepopup.BasePopupWindow

class UpdatePwdPopup(private val context: Context) : BasePopupWindow(context) {
    var iv_popup_deleted: ImageView
    var text_success: TextView
    var text_cancel: TextView
    var edit_phone: EditText
    var code: EditText
    /**
     * Assigned in init; the timer callbacks read it, which is safe because the timer only starts
     * from a click after init.
     */
    lateinit var get_code: AppCompatButton
    var password1: EditText
    private var btnClick: BtnClick? = null


    /**
     * sendCode gets the phone text when a code is requested; click gets all three fields once
     * every length check passes.
     */
    interface BtnClick {
        fun click(phone: String, code: String, pwd: String)
        fun sendCode(phone: String)
    }


    /**
     * Counts 60 seconds in 1-second ticks; with 42,300 ms left the label reads 重新发送(42), since
     * integer division drops the fraction.
     */
    var countDownTimer: CountDownTimer = object : CountDownTimer(60000, 1000) {
        @SuppressLint("SetTextI18n")
        override fun onTick(millisUntilFinished: Long) {
            get_code.text = "重新发送(" + millisUntilFinished / 1000 + ")"
            get_code.isEnabled = false
            get_code.setTextColor(context.resources.getColor(R.color.color_999999))
        }

        // Puts back the original label, enabled state and colour; onDestroy also calls it
        // directly.
        override fun onFinish() {
            get_code.setText(R.string.register_code_get)
            get_code.isEnabled = true
            get_code.setTextColor(context.resources.getColor(R.color.c_40ADFF))
        }
    }

    init {
        iv_popup_deleted = findViewById(R.id.iv_popup_deleted)
        text_cancel = findViewById(R.id.text_cancel)
        text_success = findViewById(R.id.text_success)
        edit_phone = findViewById(R.id.edit_phone)
        code = findViewById(R.id.code)
        password1 = findViewById(R.id.password1)

        get_code = findViewById(R.id.get_code)


        get_code.setOnClickListener {

            // Only the character count is checked, not whether the characters are digits.
            if (edit_phone.text.length != 11) {
                App.getInstance().showToast(R.string.register_tips2)
            } else {

                if (btnClick != null) {
                    // The timer starts before sendCode, so the button locks whatever sendCode
                    // does.
                    countDownTimer.start()
                    btnClick!!.sendCode(edit_phone.text.toString())
                }
            }
        }

        iv_popup_deleted.setOnClickListener {
            dismiss()
        }
        text_cancel.setOnClickListener {
            dismiss()
        }
        text_success.setOnClickListener {

            if (edit_phone.text.length != 11) {
                App.getInstance().showToast(R.string.register_tips2)
                return@setOnClickListener
            }

            if (code.text.length != 6) {
                App.getInstance().showToast(R.string.register_tips3)
                return@setOnClickListener
            }

            if (password1.text.length < 6) {
                App.getInstance().showToast(R.string.register_tips4)
                return@setOnClickListener
            }

            // The popup stays open here; closing it is left to the listener.
            if (btnClick != null) {
                btnClick!!.click(
                    edit_phone.text.toString(),
                    code.text.toString(),
                    password1.text.toString()
                )
            }

        }
    }


    override fun onCreateContentView(): View = createPopupById(R.layout.popup_upload_pwd)


    /**
     * Returns this so calls can be chained; passing null removes the listener.
     */
    fun setBtnClick(btnClick: BtnClick?): UpdatePwdPopup {
        this.btnClick = btnClick
        return this
    }

    override fun onDestroy() {
        super.onDestroy()
        countDownTimer.cancel()
        // cancel stops the ticks without running onFinish, so onFinish is called by hand to reset
        // the button.
        countDownTimer.onFinish()
    }

}

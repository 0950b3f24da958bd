/*
 * Popup for changing the account phone number in two stages: first confirm the current number with
 * an SMS code, then enter a new number and its code. The host registers a BtnClick callback, and
 * each button checks input lengths before passing values to sendCode, valid or click. changeUI
 * moves the popup from the first stage to the second. One shared 60-second countdown locks the
 * get-code button between sends, and both changeUI and onDestroy stop it and restore the button.
 */
package com.oblarex.aishufa.v2.popup

import android.content.Context
import android.os.CountDownTimer
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton

import com.oblarex.aishufa.R
import com.oblarex.aishufa.word.App

import razerdp.basepopup.BasePopupWindow

class UpdatePhonePopup(private val context: Context, phone: String) : BasePopupWindow(context) {
    var iv_popup_deleted: FrameLayout
    var text_phone: TextView
    var text_cancel: TextView
    var text_success: TextView
    var edit_phone: EditText
    var code: EditText
    var next: AppCompatButton
    var linear_next: LinearLayout
    /**
     * get_code is lateinit because the timer initializer below runs before init assigns it; ticks
     * only arrive after start(), by which time it is set.
     */
    lateinit var get_code: AppCompatButton
    private var btnClick: BtnClick? = null
    /**
     * Ticks every 1000 ms for 60000 ms, so with 45000 ms left the label shows (45); onFinish
     * restores the get-code label, colour and clickability.
     */
    var countDownTimer: CountDownTimer = object : CountDownTimer(60000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            get_code.setText("重新发送(" + millisUntilFinished / 1000 + ")")
            get_code.isEnabled = false
            get_code.setTextColor(context.resources.getColor(R.color.color_999999))
        }

        override fun onFinish() {
            get_code.setText(R.string.register_code_get)
            get_code.isEnabled = true
            get_code.setTextColor(context.resources.getColor(R.color.c_40ADFF))
        }
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_upload_phone)
    }

    fun setBtnClick(btnClick: BtnClick?): UpdatePhonePopup {
        this.btnClick = btnClick
        return this
    }

    /**
     * The host receives every request through these callbacks: sendCode with the number to text,
     * valid with the old number and its code, and click with the new number and its code.
     */
    interface BtnClick {
        fun click(newPhone: String, code: String)
        fun valid(oldPhone: String, code: String)
        fun sendCode(phone: String)
    }

    override fun onDestroy() {
        super.onDestroy()
        countDownTimer.cancel()
        // cancel() does not run onFinish, so it is called directly to re-enable the button and
        // reset its label.
        countDownTimer.onFinish()
    }

    init {
        iv_popup_deleted = findViewById(R.id.iv_popup_deleted)
        text_phone = findViewById(R.id.text_phone)
        text_phone.setText("登录手机号：" + phone)
        text_cancel = findViewById(R.id.text_cancel)
        text_success = findViewById(R.id.text_success)
        edit_phone = findViewById(R.id.edit_phone)
        code = findViewById(R.id.code)
        next = findViewById(R.id.next)
        get_code = findViewById(R.id.get_code)
        linear_next = findViewById(R.id.linear_next)
        get_code.setOnClickListener(View.OnClickListener {
            // A visible linear_next means the second stage, so the code goes to the typed new
            // number; otherwise it goes to the current number.
            if (linear_next.getVisibility() == View.VISIBLE) {
                // Only the length is checked: exactly 11 characters, with no format validation.
                if (edit_phone.getText().length != 11) {
                    App.getInstance().showToast(R.string.register_tips2)
                    return@OnClickListener
                }
                // The countdown starts before the callback, so the button stays locked even if
                // sending fails.
                countDownTimer.start()
                if (btnClick != null) {
                    btnClick!!.sendCode(edit_phone.getText().toString())
                }
            } else {
                countDownTimer.start()
                if (btnClick != null) {
                    btnClick!!.sendCode(phone)
                }
            }
        })
        iv_popup_deleted.setOnClickListener(View.OnClickListener { v: View? -> dismiss() })
        next.setOnClickListener(View.OnClickListener {
            // The code must be exactly 6 characters before the old number is submitted.
            if (code.getText().length != 6) {
                App.getInstance().showToast(R.string.register_tips3)
            } else {
                if (btnClick != null) {
                    btnClick!!.valid(phone, code.getText().toString())
                }
            }
        })
        text_cancel.setOnClickListener(View.OnClickListener { v: View? -> dismiss() })
        text_success.setOnClickListener(View.OnClickListener {
            // The phone number is checked first, so a bad number and a bad code together show only
            // the phone toast.
            if (edit_phone.getText().length != 11) {
                App.getInstance().showToast(R.string.register_tips2)
            } else if (code.getText().length != 6) {
                App.getInstance().showToast(R.string.register_tips3)
            } else {
                if (btnClick != null) {
                    btnClick!!.click(edit_phone.getText().toString(), code.getText().toString())
                }
            }
        })
    }

    /**
     * Hides the current number and next button, clears the first-stage code and shows the
     * new-number fields. The countdown is then reset so a code for the new number can be requested
     * at once.
     */
    fun changeUI() {
        text_phone.setVisibility(View.GONE)
        next.setVisibility(View.GONE)
        code.setText("")
        edit_phone.setVisibility(View.VISIBLE)
        linear_next.setVisibility(View.VISIBLE)
        countDownTimer.cancel()
        countDownTimer.onFinish()
    }
}

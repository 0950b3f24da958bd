/*
 * Shows the account screen for the phone number passed in the "oldPhone" extra and routes clicks
 * by view id: change phone, change password, delete account or go back. A phone change runs
 * through UpdatePhonePopup, whose callbacks reach this activity: sendCode requests a code, valid
 * checks the code for the old phone and advances the popup, and click binds the new phone. A
 * successful bind triggers updateMobile. Once that request answers, the user is cleared and the
 * app returns to LoginActivity.
 */
package com.oblarex.aishufa.v2.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.oblarex.aishufa.R
import com.oblarex.aishufa.pojo.BindingErrBean
import com.oblarex.aishufa.request.ReqUpdateMobile
import com.oblarex.aishufa.request.core.BaseRequest
import com.oblarex.aishufa.request.core.BaseResponse
import com.oblarex.aishufa.requestNet.DesCallBack
import com.oblarex.aishufa.requestNet.MainVM
import com.oblarex.aishufa.ui.activities.WebInfoActivity
import com.oblarex.aishufa.utils.SPUtils
import com.oblarex.aishufa.utils.UiUtils
import com.oblarex.aishufa.v2.popup.UpdatePhonePopup
import com.oblarex.aishufa.v2.utils.ViewUtil
import com.oblarex.aishufa.word.App
import com.oblarex.aishufa.word.BaseActivity
import com.oblarex.aishufa.word.activities.LoginActivity

class AccountV2Activity : BaseActivity(), View.OnClickListener {
    /**
     * The popup is kept in a field so the later network callbacks can update or dismiss it; it
     * stays null until the phone row is first tapped, and each tap replaces it.
     */
    private var updatePhonePopup: UpdatePhonePopup? = null
    /**
     * The current phone is shown masked, passed to the popup, and forwarded to
     * AccountDeleteActivity under "MOBILE".
     */
    private var oldPhone=""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_v2_account)
        ViewUtil.onTouchClick(findViewById<LinearLayout>(R.id.update_pwd))
        ViewUtil.onTouchClick(findViewById<LinearLayout>(R.id.phone))
        // `!!` throws when the intent has no extras; a missing key gives a null string, which
        // toString turns into the text "null".
        oldPhone = intent.extras!!.getString("oldPhone").toString()
        findViewById<TextView>(R.id.text_phone).text = UiUtils.PhoneNumber(oldPhone)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.phone -> {
                showUpdatePhonePopup()
            }
            R.id.back -> {
                finish()
            }
            R.id.update_pwd ->{
                showUpdatePwdPopup()
            }
            R.id.account_delete ->{
                val bundle = Bundle()
                bundle.putString("MOBILE", oldPhone)
                jumpActivity(AccountDeleteActivity::class.java, bundle)
            }
        }
    }

    private fun showUpdatePhonePopup() {
        updatePhonePopup = UpdatePhonePopup(this, oldPhone).setBtnClick(object :
            UpdatePhonePopup.BtnClick {
            override fun click(newPhone: String, code: String) {
                userBindMobile(newPhone,code)
            }

            override fun valid(oldPhone: String, code: String) {
                smsValid(oldPhone, code)
            }

            override fun sendCode(phone: String) {
                sendYzmCode(phone)
            }

        })
        updatePhonePopup?.showPopupWindow()
    }

    private fun smsValid(phone: String, code: String) {
        MainVM.smsValid(phone, code, object : DesCallBack<Any> {
            override fun success(any: Any) {
                // Only a verified code moves the popup on via changeUI; a failure just toasts and
                // leaves the popup as it is.
                updatePhonePopup?.changeUI()
            }

            override fun failed(e: Throwable) {
                ToastUtils.showShort(e.message)
            }

        })
    }

    private fun userBindMobile(phone: String,code:String) {
        // The bind call uses the token and user id saved in SPUtils; the returned BindingErrBean
        // is not read, and only the success path continues.
        MainVM.userBindMobile(
            SPUtils.getInstance(this).auth_token,
            SPUtils.getInstance(this).userId, phone,code, object : DesCallBack<BindingErrBean> {
                override fun success(any: BindingErrBean) {
                    updateMobile(phone)
                }

                override fun failed(e: Throwable) {
                    ToastUtils.showShort(e.message)
                }

            })
    }

    private fun updateMobile(phone: String) {
        // Unlike the bind call, this request takes the user id from App's user_2 instead of
        // SPUtils.
        val request = ReqUpdateMobile(
            ReqUpdateMobile.Params(
                phone,
                App.getInstance().user_2.user_id
            ),
            object : BaseResponse<ReqUpdateMobile.Data> {
                override fun onResponseError(request: BaseRequest<*, *>) {
                    App.getInstance().showToast(R.string.request_error)
                }

                override fun onResponse(request: BaseRequest<*, *>, data: ReqUpdateMobile.Data?) {
                    // Any response, whatever its content, dismisses the popup, drops the stored
                    // user, clears the activities and opens login, so a new sign-in is needed.
                    updatePhonePopup?.dismiss()
                    App.getInstance().setUser(null)
                    App.getInstance().activityClear()
                    startActivity(Intent(this@AccountV2Activity, LoginActivity::class.java))
                }
            },
            null
        )
        request.request()
    }
}

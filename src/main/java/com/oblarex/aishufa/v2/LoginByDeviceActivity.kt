/*
 * Handles an incoming link by signing the device in, then signing into the account service, and
 * registering that account first when it does not exist yet. onCreate reads device_id and
 * partner_id from the link into Api and calls loginByDevice. On success, loginByDevice stores the
 * returned credentials and passes the user id to aiLogin. aiLogin either opens MainV2Activity or
 * hands off to aiRegister, which calls aiLogin again once registration succeeds. A failed device
 * login shows the error and closes the screen.
 */
package com.oblarex.aishufa.v2

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.blankj.utilcode.util.ToastUtils
import com.oblarex.aishufa.R
import com.oblarex.aishufa.request.ReqUserLogin
import com.oblarex.aishufa.request.ReqUserRegister
import com.oblarex.aishufa.request.core.BaseData
import com.oblarex.aishufa.request.core.BaseRequest
import com.oblarex.aishufa.request.core.BaseResponse
import com.oblarex.aishufa.requestNet.Api
import com.oblarex.aishufa.requestNet.DesCallBack
import com.oblarex.aishufa.requestNet.MainVM
import com.oblarex.aishufa.utils.SPUtils
import com.oblarex.aishufa.v2.bean.LoginDeviceBean
import com.oblarex.aishufa.word.App
import com.oblarex.aishufa.word.BaseActivity

class LoginByDeviceActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_by_device)
        val uri: Uri? = intent.data
        // url is the link's query from "?" onward, or empty; for example
        // "…/open?device_id=7&partner_id=3" requests APP_DOMAIN +
        // "login/device?device_id=7&partner_id=3".
        val url = if (uri != null) {
            val link = uri.toString()
            // orEmpty stores "" rather than null in Api when a parameter is missing from the link.
            Api.mac = uri.getQueryParameter("device_id").orEmpty()
            Api.qudao = uri.getQueryParameter("partner_id").orEmpty()
            // Forward the query string of the launching link (none: nothing) to the login endpoint
            val query = if (link.contains("?")) link.substring(link.indexOf("?")) else ""
            // The flag is set only on a launch that carries link data; a launch without data
            // leaves it as it was.
            Api.isXiaozhuangyuan = true
            query
        } else {
            ""
        }
        loginByDevice(Api.APP_DOMAIN + "login/device$url")
    }

    private fun loginByDevice(url: String) {
        MainVM.loginByDevice(url, object : DesCallBack<LoginDeviceBean> {
            override fun success(any: LoginDeviceBean) {
                // The credentials are saved before aiLogin because aiLogin and aiRegister read
                // userId back from SPUtils for their request parameters.
                SPUtils.getInstance(this@LoginByDeviceActivity)
                    .putCode(any.auth_token, "" + any.user_id, any.auth_code)
                // The numeric user id is turned into a string and used as the phone argument for
                // login and registration.
                aiLogin("" + any.user_id)
            }

            override fun failed(e: Throwable) {
                // The screen closes on any device-login failure, with no retry.
                ToastUtils.showShort(e.message)
                finish()
            }

        })
    }

    private fun aiLogin(phone: String) {
        val request = ReqUserLogin(
            ReqUserLogin.Params(
                phone,
                "YOUR_PASSWORD",
                SPUtils.getInstance(this).userId
            ),
            object : BaseResponse<ReqUserLogin.Data> {
                override fun onResponseError(request: BaseRequest<*, *>) {
                    // On a transport error only a toast is shown, and the screen stays open with
                    // no further request.
                    App.getInstance().showToast(R.string.request_error)
                }

                override fun onResponse(request: BaseRequest<*, *>, data: ReqUserLogin.Data?) {
                    // Both a "success" code and a non-null user_info are needed; a success code
                    // without user_info falls through to the else branch.
                    if (data != null && "success" == data.return_code && data.user_info != null) {
                        // The stored account and password are blanked before the user is set, then
                        // the main screen opens and this one finishes.
                        App.getInstance().account = ""
                        App.getInstance().password = ""
                        App.getInstance().setUser(data.user_info)
                        startActivity(Intent(this@LoginByDeviceActivity, MainV2Activity::class.java))
                        finish()
                    } else {
                        // "1003": the account does not exist yet
                        if (data?.return_code == "1003") {
                            aiRegister(phone)
                        } else {
                            // Any other code, or a missing response body, only shows return_msg
                            // and stops the flow here.
                            App.getInstance().showToast(data?.return_msg)
                        }
                    }
                }
            },
            null
        )
        request.request()
    }

    /**
     * resent defaults to false, so the first call may retry once and the retried call may not.
     */
    private fun aiRegister(mobile: String, resent: Boolean = false) {
        val request = ReqUserRegister(
            ReqUserRegister.Params(
                "示例用户", mobile,
                "132456", "YOUR_PASSWORD",
                SPUtils.getInstance(this).userId
            ),
            object : BaseResponse<BaseData> {
                override fun onResponseError(request: BaseRequest<*, *>) {
                    App.getInstance().showToast(R.string.request_error)
                }

                override fun onResponse(request: BaseRequest<*, *>, data: BaseData?) {
                    // "1003" is resent once; a second one ends the flow with its message
                    if (data?.return_code == "1003" && !resent) {
                        aiRegister(mobile, true)
                    } else if ("success" == data?.return_code) {
                        // After a successful registration, login is attempted again with the same
                        // mobile value.
                        aiLogin(mobile)
                    } else {
                        ToastUtils.showShort(data?.return_msg)
                    }
                }
            },
            null
        )
        request.request()
    }
}

/*
 * Runs the sign-in screen and a two-stage login. The phone number and password are first checked
 * through MainVM.login, then the same account signs in to the ReqUserLogin service, and a "1003"
 * reply from that service leads to ReqUserRegister. The consent flag isAgreed mirrors the shared
 * IS_AGREE preference: init reads it, the checkbox flips it, and the login button requires it. On
 * full success, the account, password and returned user are stored on App, MainV2Activity starts
 * and this screen finishes.
 */
package com.oblarex.aishufa.word.activities

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.oblarex.aishufa.R
import com.oblarex.aishufa.dialog.LoadingDialog
import com.oblarex.aishufa.pojo.LoginInfoBean
import com.oblarex.aishufa.request.ReqUserLogin
import com.oblarex.aishufa.request.ReqUserRegister
import com.oblarex.aishufa.request.core.BaseData
import com.oblarex.aishufa.request.core.BaseRequest
import com.oblarex.aishufa.request.core.BaseResponse
import com.oblarex.aishufa.requestNet.Api
import com.oblarex.aishufa.requestNet.DesCallBack
import com.oblarex.aishufa.requestNet.MainVM
import com.oblarex.aishufa.ui.activities.WebInfoActivity
import com.oblarex.aishufa.utils.SPUtils
import com.oblarex.aishufa.v2.MainV2Activity
import com.oblarex.aishufa.word.App
import com.oblarex.aishufa.word.BaseActivity

class LoginActivity : BaseActivity(), View.OnClickListener {
    /**
     * Consent state. It starts false and init sets it true only when IS_AGREE is stored as true;
     * each checkbox tap inverts it and writes the new value back.
     */
    private var isAgreed = false
    /**
     * Tracks whether the password is shown as plain text. False means the next tap on
     * iv_show_password switches the field to the visible-password type.
     */
    private var isShow = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23, so older devices keep their
        // default status bar. With LAYOUT_FULLSCREEN the layout also extends beneath the status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            val option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            decorView.systemUiVisibility = option
        }
        // Must come before init(), because init looks up views in this layout.
        setContentView(R.layout.activity_login)
        init()
    }

    private fun init() {
        // Prefills the account saved on App; aiLogin stores the typed account there after a full
        // login.
        findViewById<EditText>(R.id.account).setText(App.getInstance().account)
        findViewById<TextView>(R.id.tv_yonghuxieyi).text =
            Html.fromHtml("阅读并接受<font color='#3CAB3C'>《" + getString(R.string.app_name) + "隐私政策》</font>")
        findViewById<TextView>(R.id.tv_yinsizhengce).text =
            Html.fromHtml("和 <font color='#3CAB3C'>《" + getString(R.string.app_name) + "用户协议》")
        // The IS_AGREE key is shared with RegisterActivity. A missing key leaves the box unchecked
        // and isAgreed false.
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
                finish()
            }
            R.id.register -> {
                startActivity(Intent(this, RegisterActivity::class.java))
            }
            R.id.forget -> {
                showUpdatePwdPopup()
            }
            // The row and the image share one toggle. The value is saved at once, so
            // RegisterActivity and later launches see the same consent.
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
                if (isFastClick()) {
                    return
                }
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


            R.id.login -> {
                if (isFastClick()) {
                    return
                }

                // Checks run in this order and the first failure returns. For example, with
                // consent given, a 5-character account shows login_tips1 even if the password is
                // also too short.
                if (!isAgreed) {
                    ToastUtils.showShort("请您阅读并同意下方隐私政策再进行操作")
                    return
                }

                // Only a minimum is enforced, and it counts the raw text with any spaces. The
                // whitespace is stripped later, in login().
                if (findViewById<EditText>(R.id.account).text.length < 11) {
                    App.getInstance().showToast(R.string.login_tips1)
                    return
                }
                if (findViewById<EditText>(R.id.pwd).text.length < 6) {
                    App.getInstance().showToast(R.string.login_tips2)
                    return
                }
                login()
            }
            R.id.iv_show_password -> {
                // Each branch swaps the input type and the icon (hide while masked, pwd_show while
                // visible). It then calls setSelection with the text length, so the cursor sits at
                // the end after the change.
                if (isShow) {
                    findViewById<EditText>(R.id.pwd).inputType = InputType.TYPE_CLASS_TEXT or
                            InputType.TYPE_TEXT_VARIATION_PASSWORD
                    isShow = false
                    findViewById<EditText>(R.id.pwd).setSelection(findViewById<EditText>(R.id.pwd).text.toString().length)
                    findViewById<ImageView>(R.id.iv_show_password).setImageResource(R.mipmap.hide)
                } else {
                    findViewById<EditText>(R.id.pwd).inputType = InputType.TYPE_CLASS_TEXT or
                        InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    isShow = true
                    findViewById<EditText>(R.id.pwd).setSelection(findViewById<EditText>(R.id.pwd).text.toString().length)
                    findViewById<ImageView>(R.id.iv_show_password).setImageResource(R.mipmap.pwd_show)
                }
            }

            else -> {}

        }
    }

    /**
     * Both fields have all whitespace removed by the \s regex before sending. For example, " 138
     * 0000 0000 " becomes "13800000000", and that stripped account is carried on to aiLogin and
     * aiRegister.
     */
    private fun login() {
        showLoading()
        val account = findViewById<EditText>(R.id.account)
            .text.toString().replace("\\s".toRegex(), "")
        val password = findViewById<EditText>(R.id.pwd)
            .text.toString().replace("\\s".toRegex(), "")
        MainVM.login(account, password, object : DesCallBack<LoginInfoBean> {
            override fun success(any: LoginInfoBean) {
                // Only code "200" continues; any other closes the loading dialog and shows the
                // server's message. putCode runs before aiLogin because aiLogin reads userId from
                // the same SPUtils instance.
                if (any.code == "200") {
                    SPUtils.getInstance(this@LoginActivity)
                        .putCode(any.auth_token, "" + any.user_id, any.auth_code)
                    aiLogin(account)
                } else {
                    dismissLoading()
                    ToastUtils.showShort(any.msg)
                }
            }

            // A transport failure ends the chain here: it shows the exception message and closes
            // the loading dialog.
            override fun failed(e: Throwable) {
                ToastUtils.showShort(e.message)
                dismissLoading()
            }
        })
    }


    /**
     * Logs in a second time, to the ReqUserLogin service, after MainVM.login has succeeded. The
     * loading dialog shown in login() stays up through this chain. It is dismissed only on final
     * success, on an error, on a return code other than "1003", or on aiRegister's second "1003".
     */
    private fun aiLogin(account: String) {
        // The userId argument is the value putCode stored in the success branch of login() just
        // before this call.
        ReqUserLogin(ReqUserLogin.Params(account, "YOUR_SERVICE_PASSWORD",
            (SPUtils.getInstance(this).userId))
            , object : BaseResponse<ReqUserLogin.Data> {
                override fun onResponseError(request: BaseRequest<*, *>) {
                    App.getInstance().showToast(R.string.request_error)
                    dismissLoading()
                }

                override fun onResponse(request: BaseRequest<*, *>, data: ReqUserLogin.Data?) {
                    // Success needs all three conditions: non-null data, return_code "success" and
                    // a non-null user_info. A "success" reply without user_info falls to the else
                    // branch and, not being "1003", closes the dialog and shows return_msg.
                    if (data != null &&
                        "success" == data.return_code &&
                        data.user_info != null) {
                        // App receives the account and password as typed in the fields, not the
                        // whitespace-stripped values sent to the servers.
                        App.getInstance()
                            .setAccount(findViewById<EditText>(R.id.account).text.toString())
                        App.getInstance().setPassword(findViewById<EditText>(R.id.pwd).text.toString())
                        App.getInstance().setUser(data.user_info)
                        // The dialog is dismissed before finish() so it does not outlive this
                        // activity.
                        startActivity(Intent(this@LoginActivity, MainV2Activity::class.java))
                        dismissLoading()
                        finish()
                    } else {
                        // When data is null, data?.return_code is null, so this check fails and
                        // the generic error branch runs.
                        if ("1003" == data?.return_code) {
                            aiRegister(account)
                        } else {
                            dismissLoading()
                            App.getInstance().showToast(data?.return_msg)
                        }
                    }
                }
            }, null).request()
    }


    /**
     * Registers the account with the ReqUserRegister service. A "1003" reply repeats this same
     * request once; a second "1003" closes the loading dialog and shows the server's message, as
     * other failures do. A "success" reply goes back to aiLogin for the same account.
     */
    private fun aiRegister(account: String, resent: Boolean = false) {
        // Sends the stripped account and the stored userId, together with fixed values for the
        // other fields. The LoadingDialog instance is passed as the request's third argument.
        ReqUserRegister(
            ReqUserRegister.Params("示例用户", account, "132456",
                "YOUR_SERVICE_PASSWORD", (SPUtils.getInstance(this).userId)),
            object : BaseResponse<BaseData> {
                override fun onResponseError(request: BaseRequest<*, *>) {
                    App.getInstance().showToast(R.string.request_error)
                    dismissLoading()
                }

                override fun onResponse(request: BaseRequest<*, *>, data: BaseData?) {
                    // The resent flag only limits back-to-back "1003" replies within one
                    // aiRegister chain. A "success" calls aiLogin again, and a later "1003" there
                    // starts a new aiRegister with resent false.
                    if ("1003" == data?.return_code && !resent) {
                        aiRegister(account, true)
                    } else if ("success" == data?.return_code) {
                        aiLogin(account)
                    } else {
                        dismissLoading()
                        ToastUtils.showShort(data?.return_msg)
                    }
                }
            }, LoadingDialog(this)
        ).request()
    }
}

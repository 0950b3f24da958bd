/*
 * Shows the about screen with the installed version name and a back button that closes it. Its
 * click handler opens WebInfoActivity for the about page, the user agreement or the privacy
 * policy, passing the page in "url" and "title" extras.
 */
package com.oblarex.aishufa.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.oblarex.aishufa.R
import com.oblarex.aishufa.requestNet.Api
import com.oblarex.aishufa.utils.SettingUtil
import com.oblarex.aishufa.word.BaseActivity
import kotlinx.android.synthetic.main.activity_about.*

/**
 * Description: 关于界面
 */
class AboutActivity : BaseActivity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        init()
    }

    private fun init() {
        back.setOnClickListener {
            finish()
        }
        tv_current_version.text = "当前版本号：" + SettingUtil.getVersionName(this)
    }

    // Each branch builds a Bundle holding "url" and "title". WebInfoActivity reads these only when
    // the "url" key is present. Any other id, or a null view, falls through and does nothing.
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.rl_about -> {
                val bundle = Bundle()
                bundle.putString("url", Api.APP_DOMAIN + "page/1")
                bundle.putString("title", "关于书法AI陪练")
                val intent = Intent(this, WebInfoActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
            }
            R.id.rl_user -> {
                val bundle = Bundle()
                bundle.putString("url", Api.REGISUSERPAGE1)
                bundle.putString("title", "用户隐私协议")
                val intent = Intent(this, WebInfoActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
            }
            R.id.rl_privacy -> {
                val bundle = Bundle()
                bundle.putString("url", Api.REGISUSERPAGE)
                bundle.putString("title", "用户隐私政策")
                val intent = Intent(this, WebInfoActivity::class.java)
                intent.putExtras(bundle)
                startActivity(intent)
            }
        }
    }
}

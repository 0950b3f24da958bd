/*
 * Shows the usage-instructions layout as a static screen whose only wired control is a back button
 * that finishes the activity.
 */
package com.oblarex.aishufa.ui.activities

import android.os.Bundle
import com.oblarex.aishufa.R
import com.oblarex.aishufa.requestNet.Api
import com.oblarex.aishufa.word.BaseActivity
import kotlinx.android.synthetic.main.activity_use.*

/**
 * Description: 使用说明页
 */
class UseInfoActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_use)
        val mac = Api.mac
        back.setOnClickListener {
            finish()
        }
    }


}

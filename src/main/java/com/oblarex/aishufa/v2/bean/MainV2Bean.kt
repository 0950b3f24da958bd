/*
 * One home tile: its title text and a drawable resource id.
 */
package com.oblarex.aishufa.v2.bean

import androidx.annotation.DrawableRes

data class MainV2Bean(val title: String, @DrawableRes val img: Int)

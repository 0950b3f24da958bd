/*
 * Groups a nullable list of ShufaReItem entries under one createTime.
 */
package com.oblarex.aishufa.v2.bean

data class ShufaRecordBean(val createTime: String?, val list: List<ShufaReItem>?)

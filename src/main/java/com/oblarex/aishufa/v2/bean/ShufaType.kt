package com.oblarex.aishufa.v2.bean

/**
 * id is the book type code records are kept under.
 */
data class ShufaType(val id: Int, val name: String)

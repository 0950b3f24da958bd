/*
 * A text-to-speech response in which result and its audioUrl may both be null; Java reads them as
 * fields.
 */
package com.oblarex.aishufa.v2.bean

data class TTSAudioBean(@JvmField val result: Result?) {
    data class Result(@JvmField val audioUrl: String?)
}

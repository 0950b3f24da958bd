/*
 * Carries an optional numeric code and message alongside the cause of a failed API call.
 */
package com.oblarex.aishufa.requestNet

class ApiException : Exception {
    var code: Int? = 0
    var msg: String? = null
    var errorCause: Throwable? = null

    constructor(code: Int, msg: String?, cause: Throwable?) : this(msg, cause) {
        this.code = code
        this.msg = msg
        errorCause = cause
    }

    constructor(message: String?, cause: Throwable?) : super(message, cause)
    /**
     * This form supplies a fresh Throwable as cause; the message-and-cause form leaves code at its
     * default of 0.
     */
    constructor(code: Int, msg: String) : this(code, msg, Throwable()) {
        this.code = code
        this.msg = msg
    }

    fun msg(msg: String) {
        this.msg = msg
    }

    fun code(code: Int) {
        this.code = code
    }
}

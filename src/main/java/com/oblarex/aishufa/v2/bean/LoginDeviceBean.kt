/*
 * A device login result: a token, a numeric user id and an auth code.
 */
package com.oblarex.aishufa.v2.bean

data class LoginDeviceBean(val auth_token: String, val user_id: Int, val auth_code: String)

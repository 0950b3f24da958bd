/*
 * Has no fields or members, so an instance carries no data.
 */
package com.oblarex.aishufa.v2.bean

class WhiteMacBean

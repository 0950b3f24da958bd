/*
 * Declares one transform method that returns a value of the type parameter.
 */
package com.oblarex.aishufa.requestNet

interface Transform<T> {
    fun transform(): T
}

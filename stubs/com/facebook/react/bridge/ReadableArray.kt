// Stand-in for React Native's ReadableArray: plain values by index.
package com.facebook.react.bridge

class ReadableArray(private val values: List<Any?>) {
    fun size(): Int = values.size
    /**
     * Only maps are read here, while React Native's array also gives strings, numbers and
     * booleans.
     */
    fun getMap(index: Int): ReadableMap = values[index] as ReadableMap

    override fun toString(): String = values.toString()
}

// Stand-in for React Native's ReadableMap: plain values by key, as the bridge hands them over.
// getString and getMap of a missing key give null; getInt, getDouble and getBoolean throw.
package com.facebook.react.bridge

class ReadableMap(private val values: Map<String, Any?>) {
    fun hasKey(name: String): Boolean = values.containsKey(name)
    fun getString(name: String): String? = values[name] as String?
    fun getMap(name: String): ReadableMap? = values[name] as ReadableMap?
    fun getBoolean(name: String): Boolean = value(name) as Boolean
    fun getDouble(name: String): Double = (value(name) as Number).toDouble()
    fun getInt(name: String): Int = (value(name) as Number).toInt()

    /**
     * Throws NoSuchElementException for a missing or null key, where React Native throws its
     * NoSuchKeyException.
     */
    private fun value(name: String): Any =
        values[name] ?: throw NoSuchElementException("No value for key $name")

    override fun toString(): String = values.toString()
}

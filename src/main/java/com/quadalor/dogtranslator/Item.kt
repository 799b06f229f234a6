package com.quadalor.dogtranslator

/**
 * isPremium is false whenever a caller leaves it out.
 */
class Item(val id:String, val icon: String, val sound: String, val isPremium: Boolean = false)

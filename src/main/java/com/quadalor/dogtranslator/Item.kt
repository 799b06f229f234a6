/*
 * Holds an item's id, asset file names and premium flag.
 */
package com.quadalor.dogtranslator

class Item(val id:String, imageFileName: String, soundFileName: String, val isPremium: Boolean = false) {
    val icon = imageFileName
    val sound = soundFileName
}

/*
 * Shared string keys for stored values and bundle entries, including the PREMIUM ownership flag.
 */
package com.quadalor.dogtranslator

object Const {

    const val RATE = "RATE"
    const val KEY = "KEY"
    const val VALUE = "VALUE"
    const val TRANSLATION_COUNT = "TRANSLATION_COUNT"
    const val SOUND_COUNT = "SOUND_COUNT"
    const val PREMIUM = "PREMIUM"

}

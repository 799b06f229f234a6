/*
 * Keeps booleans and integers in one preferences file named after the package and private to the
 * app; each write uses apply, so the value is in memory at once and reaches disk later.
 */
package com.quadalor.dogtranslator

import android.content.Context

// Values kept in the app's SharedPreferences. Each is called on a Context or with the Context as
// its first argument.
private fun Context.prefs() = getSharedPreferences(packageName, Context.MODE_PRIVATE)

fun Context.readBoolean(key: String, default: Boolean = false) = prefs().getBoolean(key, default)

fun Context.writeBoolean(key: String, value: Boolean) = prefs().edit().putBoolean(key, value).apply()

fun Context.readInteger(key: String, default: Int) = prefs().getInt(key, default)

fun Context.writeInteger(key: String, value: Int) = prefs().edit().putInt(key, value).apply()

/**
 * Without its own JVM name this function would compile to the same signature as the Context
 * extension above, so each of these four plain forms gets one.
 */
@JvmName("readBooleanOf")
fun readBoolean(context: Context, key: String, default: Boolean = false) = context.readBoolean(key, default)

@JvmName("writeBooleanOf")
fun writeBoolean(context: Context, key: String, value: Boolean) = context.writeBoolean(key, value)

@JvmName("readIntegerOf")
fun readInteger(context: Context, key: String, default: Int) = context.readInteger(key, default)

@JvmName("writeIntegerOf")
fun writeInteger(context: Context, key: String, value: Int) = context.writeInteger(key, value)

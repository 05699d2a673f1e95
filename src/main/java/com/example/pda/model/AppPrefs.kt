/*
 * Keeps the server addresses, the login result and the last pinged host in one private
 * SharedPreferences file. Every property reads or writes that file directly, so init must run
 * before any property is used. Otherwise the lateinit field throws.
 */
package com.example.pda.model

import android.content.Context
import android.content.SharedPreferences

/**
 * 本地配置与登录信息（SharedPreferences）。InitPDA 启动时调用 init。
 */
object AppPrefs {
    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.getSharedPreferences("pda_prefs", Context.MODE_PRIVATE)
    }

    // WMS 服务器地址（设置页保存）
    var base_url: String
        get() = prefs.getString("base_url", "").orEmpty()
        set(value) = prefs.edit().putString("base_url", value).apply()

    // WCS 服务器地址（上站），默认现场地址
    var wcs_url: String
        get() = prefs.getString("wcs_url", "http://192.168.18.200:1616/").orEmpty()
        set(value) = prefs.edit().putString("wcs_url", value).apply()

    /**
     * A missing string key reads as an empty string. apply updates the in-memory value at once and
     * writes to disk in the background.
     */
    var token: String
        get() = prefs.getString("token", "").orEmpty()
        set(value) = prefs.edit().putString("token", value).apply()

    var username: String
        get() = prefs.getString("username", "").orEmpty()
        set(value) = prefs.edit().putString("username", value).apply()

    var userappid: String
        get() = prefs.getString("userappid", "").orEmpty()
        set(value) = prefs.edit().putString("userappid", value).apply()

    var stafftype: String
        get() = prefs.getString("stafftype", "").orEmpty()
        set(value) = prefs.edit().putString("stafftype", value).apply()

    /**
     * Defaults to false, so a fresh install starts logged out.
     */
    var islogin: Boolean
        get() = prefs.getBoolean("islogin", false)
        set(value) = prefs.edit().putBoolean("islogin", value).apply()

    // Ping 页面上次检测的主机
    var ip_server: String
        get() = prefs.getString("ip_server", "").orEmpty()
        set(value) = prefs.edit().putString("ip_server", value).apply()
}

/*
 * Application subclass that initializes AppPrefs with the application context when the process
 * starts.
 */
package com.example.pda

import android.app.Application
import com.example.pda.model.AppPrefs

class InitPDA : Application() {
    override fun onCreate() {
        super.onCreate()
        AppPrefs.init(this)
    }
}

/*
 * Process start-up: keeps the application context in a static field and starts Koin with Android
 * logging and that context.
 */
package com.cytavia.store

import android.app.Application
import android.content.Context
import com.cytavia.store.di.StoreKoin
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger

class StoreApplication : Application() {
	override fun onCreate() {
		super.onCreate()
		// Set before Koin starts. Reading context before this line runs throws, since it is
		// lateinit.
		context = applicationContext
		StoreKoin.initKoin {
			androidLogger()
			androidContext(this@StoreApplication)
		}
	}

	companion object {
		lateinit var context: Context
	}
}

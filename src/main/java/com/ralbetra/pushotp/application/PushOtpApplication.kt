/*
 * Sets up process-wide services once at startup: Realm gets a default configuration named
 * potp.realm at schema version 2, then Sentry is started, then Koin loads the app module.
 */
package com.ralbetra.pushotp.application

import android.app.Application
import app.di.AppModules
import io.realm.Realm
import io.realm.RealmConfiguration
import io.sentry.android.core.SentryAndroid
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class PushOtpApplication : Application() {

  override fun onCreate() {
    super.onCreate()
    // Realm.init has to run before the RealmConfiguration is built and before any Realm use.
    Realm.init(this)
    val realmConfiguration = RealmConfiguration.Builder()
      .name("potp.realm")
      .schemaVersion(2L)
      .build()
    Realm.setDefaultConfiguration(realmConfiguration)
    SentryAndroid.init(this, SentryOptionsConfigurator)
    startKoin {
      androidContext(this@PushOtpApplication)
      modules(AppModules.appModule)
    }
  }
}

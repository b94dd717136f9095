/*
 * Sentry setup that installs BeforeSendFilter as the beforeSend callback for outgoing events.
 */
package com.ralbetra.pushotp.application

import app.di.BeforeSendFilter
import io.sentry.Sentry
import io.sentry.android.core.SentryAndroidOptions

object SentryOptionsConfigurator : Sentry.OptionsConfiguration<SentryAndroidOptions> {
  override fun configure(options: SentryAndroidOptions) {
    options.beforeSend = BeforeSendFilter
  }
}

package app.di

import io.sentry.SentryEvent
import io.sentry.SentryLevel
import io.sentry.SentryOptions

object BeforeSendFilter : SentryOptions.BeforeSendCallback {

    /**
     * Drops Sentry events at debug level; all other events are sent unchanged.
     */
    override fun execute(event: SentryEvent, hint: Any?) =
        if (SentryLevel.DEBUG == event.level) {
            null
        } else {
            event
        }

}

package app.otp.util

import android.content.Context
import android.content.Intent
import android.provider.Settings
import app.model.display.DisplayNavigation
import app.model.display.DisplayNavigation.NavigationType
import k.d.a.b.c.m.n_2
import o.n.t_2

fun sendDateSettingsNavigation(navigationStream: t_2<DisplayNavigation>) {
    val intent =
        DisplayNavigation(NavigationType.ACTION_FLAG_INTENT, actionName = Settings.ACTION_DATE_SETTINGS, flags = 0)
    navigationStream.i(intent)
}

fun sendViewIntentNavigation(context: Context,
                             navigationStream: t_2<DisplayNavigation>) {
    val url = n_2.V(context)
    // The URL from n_2.V opens in a new task that replaces the current one.
    val action = DisplayNavigation(NavigationType.ACTION_FLAG_INTENT, actionName = Intent.ACTION_VIEW, data = url,
        flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
    navigationStream.i(action)
}

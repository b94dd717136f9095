package app.otp.util

import android.content.Context
import android.content.Intent
import android.provider.Settings
import app.model.display.DisplayNavigation
import app.model.display.DisplayNavigation.NavigationType
import androidx.lifecycle.MutableLiveData

object NavigationEvents {
/**
 * This app's page in the app store, opened when the server says the app is too old.
 */
fun storePageUrl(context: Context) = "https://play.google.com/store/apps/details?id=${context.packageName}"

fun sendDateSettingsNavigation(navigationStream: MutableLiveData<DisplayNavigation>) {
    val intent =
        DisplayNavigation(NavigationType.ACTION_FLAG_INTENT, actionFlag = Settings.ACTION_DATE_SETTINGS, intFlags = 0)
    navigationStream.setValue(intent)
}

fun sendViewIntentNavigation(context: Context,
                             navigationStream: MutableLiveData<DisplayNavigation>) {
    val url = storePageUrl(context)
    // The URL from storePageUrl opens in a new task that replaces the current one.
    val action = DisplayNavigation(NavigationType.ACTION_FLAG_INTENT, actionFlag = Intent.ACTION_VIEW, link = url,
        intFlags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
    navigationStream.setValue(action)
}
}

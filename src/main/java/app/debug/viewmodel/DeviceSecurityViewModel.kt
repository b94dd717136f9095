/*
 * Reports whether the device has a secure lock screen. Each call to checkDeviceSecurity reads
 * KeyguardManager and publishes the same result to two LiveData fields for an observing screen.
 */
package app.debug.viewmodel

import android.app.Application
import android.app.KeyguardManager
import android.content.Context
import android.os.Build
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import app.model.display.DisplayMessage
import app.model.display.DisplayNavigation
import app.otp.util.Logger2
import app.sync.prefs.PreferenceStore
import org.koin.core.KoinComponent
import org.koin.core.inject

class DeviceSecurityViewModel(
    application: Application,
) : AndroidViewModel(application), KoinComponent {

    private var forceShown: Boolean = false
    val deviceSecureLiveData: MutableLiveData<Boolean> = MutableLiveData()
    val keyguardSecureLiveData: MutableLiveData<Boolean> = MutableLiveData()
    val navigationLiveData: MutableLiveData<DisplayNavigation> = MutableLiveData()
    val messageLiveData: MutableLiveData<DisplayMessage> = MutableLiveData()

    private val log: Logger2 by inject()
    private val preferences: PreferenceStore by inject()

    /**
     * The LiveData fields are set through value, which LiveData allows only on the main thread, so
     * callers must run this method on that thread.
     */
    @Suppress("DEPRECATION")
    fun checkDeviceSecurity() {
        forceShown = false
        val application = getApplication<Application>()
        val keyguardManager = application.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager

        // isDeviceSecure exists only from API 23 (M) on. Older releases fall back to
        // isKeyguardSecure, so the reported flag can come from a different check depending on the
        // OS version.
        val deviceSecure = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            keyguardManager.isDeviceSecure
        } else {
            keyguardManager.isKeyguardSecure
        }

        if (forceShown) {
            deviceSecureLiveData.value = true
            keyguardSecureLiveData.value = true
        } else {
            // Both fields always get the same value, so an observer of either one sees the
            // identical result.
            deviceSecureLiveData.value = deviceSecure
            keyguardSecureLiveData.value = deviceSecure
        }
    }
}

/*
 * Asks for the system security settings screen by posting a navigation request to the view model's
 * navigation LiveData.
 */
package app.tokens.fragments

import android.provider.Settings
import android.view.View
import app.model.display.DisplayNavigation

class SecuritySettingsClickListener(
    private val owner: SecurityLockObserver,
) : View.OnClickListener {

    /**
     * setValue must run on the main thread, which is where click callbacks are delivered.
     */
    override fun onClick(view: View) = owner.viewModel.navigationLiveData.setValue(
        DisplayNavigation(
            type = DisplayNavigation.NavigationType.ACTION_FLAG_INTENT,
            actionFlag = Settings.ACTION_SECURITY_SETTINGS
        )
    )

}

/*
 * Shows the device's screen-lock status on the security screen. A safe lock shows the check icon
 * and safe text; an unsafe one shows the mark icon, unsafe text and a button that leads to the
 * system security settings.
 */
package app.tokens.fragments

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import app.debug.viewmodel.DeviceSecurityViewModel
import com.ralbetra.pushotp.R
import com.ralbetra.pushotp.view.fragments.SecurityFragment

class SecurityLockObserver(
    val viewModel: DeviceSecurityViewModel,
    private val fragment: SecurityFragment,
) : Observer<Boolean> {

    override fun onChanged(screenLockSafe: Boolean) {
        if (screenLockSafe) {
            fragment.lockScreenDetail?.text =
                fragment.getString(R.string.detail_lockscreen_safe)
            fragment.checkIcon?.visibility = View.VISIBLE
            fragment.exmarkIcon?.visibility = View.GONE
            // In the safe state the button is hidden, but any click listener set earlier stays
            // attached.
            fragment.lockCheckButton?.visibility = View.GONE
        } else {
            fragment.lockScreenDetail?.text =
                fragment.getString(R.string.detail_lockscreen_unsafe)
            fragment.checkIcon?.visibility = View.GONE
            fragment.exmarkIcon?.visibility = View.VISIBLE
            fragment.lockCheckButton?.visibility = View.VISIBLE
            // A new listener is attached on every unsafe emission and replaces the previous one.
            // It holds this observer so it can reach the view model.
            fragment.lockCheckButton?.setOnClickListener(
                SecuritySettingsClickListener(this)
            )
        }
    }

}

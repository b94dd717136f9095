/*
 * Drives the device lock-screen check. It takes the activity-scoped DeviceSecurityViewModel,
 * starts a security check, and observes deviceSecureLiveData with a SecurityLockObserver that
 * receives both the view model and this fragment. onCreateView only inflates the layout and caches
 * the block, button, detail text and two icons in fields, leaving their content to the observer.
 * The check starts in onActivityCreated, which runs after onCreateView, so those fields are
 * already set when results arrive.
 */
package com.ralbetra.pushotp.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.tokens.fragments.SecurityLockObserver
import app.otp.util.Logger2
import app.debug.viewmodel.DeviceSecurityViewModel
import com.ralbetra.pushotp.R
import org.koin.android.ext.android.getKoin

class SecurityFragment : Fragment() {
    /**
     * Resolved from Koin on first read through SecurityStoreProvider, with no locking.
     */
    private val logger: Logger2 by lazy(LazyThreadSafetyMode.NONE, SecurityStoreProvider(this))
    private var viewModel: DeviceSecurityViewModel? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        activity?.let { activity ->
            viewModel = activity.run {
                ViewModelProvider(activity).get(DeviceSecurityViewModel::class.java)
            }

            viewModel?.let {
                // The check is requested each time onActivityCreated runs, including after the
                // view is recreated.
                it.checkDeviceSecurity()

                // The observer is bound to the view's lifecycle and gets the view model as well as
                // the fragment.
                it.deviceSecureLiveData.observe(viewLifecycleOwner,SecurityLockObserver(it, fragment = this) )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(false)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_security, container, false)
        lockCheckBlock = root.findViewById(R.id.lock_check_block)
        lockCheckButton = root.findViewById(R.id.btn_lock_check)
        lockScreenDetail = root.findViewById(R.id.tv_lockscreen_detail)
        // Both icons are looked up inside lockCheckBlock, not the root; if the block is missing
        // they stay null.
        checkIcon = lockCheckBlock?.findViewById(R.id.check_icon)
        exmarkIcon = lockCheckBlock?.findViewById(R.id.exmark_icon)

        return root
    }

    private var lockCheckBlock: ViewGroup? = null
    /**
     * Internal, so other classes in the module can reach these views; all are null until
     * onCreateView.
     */
    internal var lockCheckButton: Button? = null
    internal var lockScreenDetail: TextView? = null
    internal var checkIcon: ImageView? = null
    internal var exmarkIcon: ImageView? = null

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Lazy initializer for logger, taking Logger2 from the Koin container reached through the
     * fragment.
     */
    private class SecurityStoreProvider(val fragment: SecurityFragment): () -> Logger2 {
        override fun invoke(): Logger2 {
            return fragment.getKoin().get()
        }
    }
}

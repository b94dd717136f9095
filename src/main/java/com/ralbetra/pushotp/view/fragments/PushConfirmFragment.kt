/*
 * Shows a push confirmation request and lets the user accept or reject it. onCreate reads an
 * optional serialized PushInfo from the "pushInfo" argument. onActivityCreated hands it to the
 * activity-scoped PushConfirmViewModel and binds its username, subtitle and title LiveData to
 * FragmentTextSetter instances numbered 0, 1 and 2, and isWorking to a PushConfirmObserver. Both
 * buttons use one listener class told apart by a tag. Either press sets isWorking to true and
 * launches the matching accept or reject coroutine in the view model's scope, which ends when that
 * view model is cleared.
 */
package com.ralbetra.pushotp.view.fragments

import unnamed.FragmentTextSetter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import app.model.push.PushInfo
import app.tokens.fragments.PushConfirmObserver
import app.debug.viewmodel.PushConfirmViewModel
import app.debug.viewmodel.pushConfirmAcceptCoroutine
import app.debug.viewmodel.pushConfirmRejectCoroutine
import com.ralbetra.pushotp.R
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import app.otp.util.Logger2

class PushConfirmFragment: Fragment() {
    /**
     * inject() resolves Logger2 from Koin lazily, on first read.
     */
    private val log: Logger2 by inject()
    /**
     * Null until onActivityCreated; button clicks before then do nothing.
     */
    private var viewModel: PushConfirmViewModel? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        activity?.let { activity ->
            viewModel = activity.run {
                ViewModelProvider(activity).get(PushConfirmViewModel::class.java)
            }
            viewModel?.let {  vm ->
                pushInfo?.let {
                    // Without a PushInfo argument, setPushInfo is not called at all.
                    vm.setPushInfo(it)
                }
                vm.username.observe(viewLifecycleOwner, FragmentTextSetter(0, this))
                vm.subtitle.observe(viewLifecycleOwner, FragmentTextSetter(1, this))
                vm.title.observe(viewLifecycleOwner, FragmentTextSetter(2, this))
                // All four subscriptions end with the view because they use viewLifecycleOwner.
                vm.isWorking.observe(viewLifecycleOwner, PushConfirmObserver(fragment = this))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(false)
        if (arguments != null) {
            // The safe cast yields null instead of throwing when the entry is missing or is not a
            // PushInfo.
            pushInfo = arguments?.getSerializable("pushInfo") as? PushInfo
        }
    }

    /**
     * Filled in onCreate, which the lifecycle runs before onActivityCreated, so it is ready when
     * passed to the view model.
     */
    private var pushInfo: PushInfo? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the fragment
        val root = inflater.inflate(R.layout.fragment_confirm, container, false)
        targetHolder = root.findViewById(R.id.target_holder)
        targetText = root.findViewById(R.id.target_text)
        serviceText = root.findViewById(R.id.service_text)
        userText = root.findViewById(R.id.user_text)
        rejectButton = root.findViewById(R.id.btn_reject)
        // Each button gets its own listener instance; only the tag differs.
        rejectButton?.setOnClickListener(ConfirmClickListener(ConfirmClickListener.CLICK_REJECT, fragment = this))
        acceptButton = root.findViewById(R.id.btn_accept)
        acceptButton?.setOnClickListener(ConfirmClickListener(ConfirmClickListener.CLICK_ACCEPT, fragment = this))
        return root
    }

    /**
     * Holds the fragment and reads its viewModel on every click, so it works even if the view
     * model is obtained after the listener is created.
     */
    private class ConfirmClickListener(private val clickTag: Int, val fragment: PushConfirmFragment
    ): View.OnClickListener {
        companion object {
            /**
             * Any tag other than these two values makes onClick do nothing.
             */
            const val CLICK_ACCEPT = 1
            const val CLICK_REJECT = 0
        }

        /**
         * isWorking is set synchronously before the launch, so its observer sees the busy state
         * first; viewModelScope runs on the main dispatcher, and onClick is already on the main
         * thread, which LiveData.setValue requires.
         */
        override fun onClick(v: View?) {
            when (clickTag) {
                CLICK_ACCEPT -> {
                    fragment.viewModel?.let { vm ->
                        vm.isWorking.value = true
                        vm.viewModelScope.launch { vm.pushConfirmAcceptCoroutine() }
                    }
                }
                CLICK_REJECT -> {
                    fragment.viewModel?.let { vm ->
                        vm.isWorking.value = true
                        vm.viewModelScope.launch { vm.pushConfirmRejectCoroutine() }
                    }
                }
            }
        }
    }

    @JvmField var targetHolder: View? = null
    @JvmField var targetText: TextView? = null
    @JvmField var serviceText: TextView? = null
    @JvmField var userText: TextView? = null
    /**
     * Internal, so other classes in the module can read the buttons.
     */
    internal var rejectButton: Button? = null
    internal var acceptButton: Button? = null

    override fun onDestroyView() {
        super.onDestroyView()

    }

}

/*
 * Shows the token list in an editable form: once the activity exists, it takes the activity-scoped
 * OtpTokensListViewModel, asks it to refresh, and feeds its tokens LiveData into an
 * EditTokensObserver built with this fragment. onCreateView builds the RecyclerView with an
 * EditTokenAdapter that reports clicks, deletes and sort requests back through the listener
 * methods here. A click stores the token on the view model and posts an input-dialog request for
 * label and issuer. A delete is handed to the view model, and a sort request attaches a second
 * ItemTouchHelper to the same list.
 */
package com.ralbetra.pushotp.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.model.display.DisplayInputAction
import app.model.display.DisplayToken
import app.tokenlist.adapter.EditTokenAdapter
import app.tokens.fragments.EditTokensObserver
import app.tokens.fragments.MovingItemTouchCallback
import app.tokens.fragments.ToggleSwipeCallback
import app.otp.util.Logger2
import app.debug.viewmodel.OtpTokensListViewModel
import com.ralbetra.pushotp.R
import org.koin.android.ext.android.getKoin

class EditTokensFragment : Fragment(), EditTokenAdapter.EditTokenListener {
    /**
     * Resolved from Koin on first read through EditTokensStoreProvider; LazyThreadSafetyMode.NONE
     * adds no locking, so the first read is not guarded against concurrent access.
     */
    internal val logger: Logger2 by lazy(LazyThreadSafetyMode.NONE, EditTokensStoreProvider(this))
    /**
     * Null until onActivityCreated, and stays null if the fragment has no activity then; every
     * callback goes through ?.let, so clicks before that do nothing.
     */
    internal var viewModel: OtpTokensListViewModel? = null
    /**
     * Set in onCreateView; internal, so other classes in the module can read it.
     */
    internal var tokenAdapter: EditTokenAdapter? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        activity?.let { activity ->
            viewModel = activity.run {
                // ViewModelProvider(activity) scopes the instance to the activity, so this
                // fragment gets the same OtpTokensListViewModel as any other fragment of that
                // activity that asks for it.
                ViewModelProvider(activity).get(OtpTokensListViewModel::class.java)
            }

            viewModel?.let { tvm->
                tvm.refreshTokenData()
                // Observing with viewLifecycleOwner ends the subscription when the view is
                // destroyed, so the observer never writes into a discarded view tree.
                tvm.tokens.observe(viewLifecycleOwner, EditTokensObserver(fragment = this))
            }
        }
    }

    // Instantiate the EditTokenAdapter, set as the recyclerview adapter, and attach it to a layout manager
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val root = inflater.inflate(R.layout.fragment_edit_tokens, container, false)
        // Assigns the lateinit field that onItemSort later reads.
        recyclerView = root.findViewById(R.id.recyclerview)
        val context = root.context

        tokenAdapter = EditTokenAdapter(context, this)
        recyclerView.adapter = tokenAdapter

        recyclerView.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

        // First read of dragHelper builds it here, so the ToggleSwipeCallback with START and END
        // flags is active on the list from the start.
        dragHelper.attachToRecyclerView(recyclerView)

        return root
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This screen contributes no menu items.
        setHasOptionsMenu(false)
    }

    override fun onItemClick(clickedItem: DisplayToken, position: Int) {
        // editedItem is set before alertData, so the token is already on the view model when the
        // dialog request is dispatched.
        viewModel?.let { viewModel->
            viewModel.editedItem = clickedItem
            // show text entry dialog
            val displayAction = DisplayInputAction(
                type = DisplayInputAction.InputActionType.INPUT_DIALOG,
                identifier = OtpTokensListViewModel.DEBUG_EVENT_TOKEN_NAME_EDIT,
                title = R.string.dialog_edit_set_label,
                inputPrompts = listOf(
                    DisplayInputAction.InputPrompt(
                        OtpTokensListViewModel.KEY_EDIT_OTP_NAME,
                        clickedItem.label,
                        R.string.dialog_edit_suggestion_otp_label
                    ),
                    DisplayInputAction.InputPrompt(
                        OtpTokensListViewModel.KEY_EDIT_OTP_ISSUER,
                        clickedItem.issuer ?: "",
                        R.string.dialog_edit_suggestion_otp_issuer
                    )
                ))
            // The two prompts are prefilled with the current label and issuer, with a null issuer
            // shown as an empty field; LiveData.setValue must run on the main thread, which holds
            // for adapter click callbacks.
            viewModel.alertData.value = displayAction
        }
    }

    /**
     * Built lazily and attached only on the first onItemSort call.
     */
    private val swipeHelper: ItemTouchHelper by lazy {
        ItemTouchHelper(MovingItemTouchCallback(
            EditTokensFragment@ this,
            (ItemTouchHelper.UP or ItemTouchHelper.DOWN or ItemTouchHelper.START or ItemTouchHelper.END),
            0)
        )
    }

    private val dragHelper: ItemTouchHelper by lazy {
        ItemTouchHelper(ToggleSwipeCallback(
            EditTokensFragment@ this,
            0,
            (ItemTouchHelper.START or ItemTouchHelper.END))
        )
    }

    /**
     * Removal is left entirely to the view model; deletePos is not passed on.
     */
    override fun onItemDelete(deletedItem: DisplayToken, deletePos: Int) {
        viewModel?.run {
            handleDeleteClick(deletedItem)
        }
    }

    override fun onItemSort(selectedItem: DisplayToken, fromPos: Int) {
        // ItemTouchHelper.attachToRecyclerView returns early when given the RecyclerView it is
        // already attached to, so repeated sort requests do not stack extra handlers.
        swipeHelper.attachToRecyclerView(recyclerView)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Reading this before onCreateView has run throws UninitializedPropertyAccessException.
     */
    private lateinit var recyclerView: RecyclerView

    /**
     * Used as the lazy initializer for logger, taking Logger2 from the Koin container reached
     * through the fragment.
     */
    private class EditTokensStoreProvider(val fragment: EditTokensFragment): () -> Logger2 {
        override fun invoke(): Logger2 {
            return fragment.getKoin().get()
        }
    }

}

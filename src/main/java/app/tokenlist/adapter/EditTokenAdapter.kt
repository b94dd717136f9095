/*
 * Backs the edit-mode token list: onCreateViewHolder inflates one row layout per item, and
 * onBindViewHolder fills that row from the DisplayToken at the same index of tokens. Each bind
 * wires the row click, the sort button's long click, the delete button and the confirm text to
 * listener classes. Those classes receive this adapter, the token and the bind-time position, and
 * reach EditTokenListener through the adapter. The delete button only toggles the confirm text
 * through the holder; acting on the deletion is left to the confirm text's listener. Callers fill
 * tokens and must notify the adapter after changing it, since nothing here observes the list.
 */
package app.tokenlist.adapter

import android.content.Context
import android.transition.ChangeBounds
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.NonNull
import androidx.core.os.ConfigurationCompat
import androidx.recyclerview.widget.RecyclerView
import app.model.display.DisplayToken
import app.otp.util.Logger2
import app.sync.prefs.PreferenceStore
import com.ralbetra.pushotp.R
import org.koin.core.KoinComponent
import org.koin.core.inject
import java.text.SimpleDateFormat

class EditTokenAdapter(context: Context, internal val listener: EditTokenListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), KoinComponent {


    /**
     * Callback interface that needs to be implemented when using this Adapter.
     */
    interface EditTokenListener {
        /**
         * The enclosing item has been clicked
         *
         * @param token token that was clicked
         * @param position token's position in list
         */
        fun onItemClick(token: DisplayToken, position: Int)

        /**
         * The sort button was long-clicked
         *
         * @param token token that was clicked
         * @param position token's position in list
         */
        fun onItemSort(token: DisplayToken, position: Int)

        /**
         * `Confirm deletion` button was clicked
         *
         * @param token token that was clicked
         * @param position token's position in list
         */
        fun onItemDelete(token: DisplayToken, position: Int)
    }

    /**
     * getItemCount and onBindViewHolder both index this list directly, so it has to match what the
     * RecyclerView was last notified about.
     */
    internal var tokens = mutableListOf<DisplayToken>()

    private val inflater = LayoutInflater.from(context)

    internal val logger by inject<Logger2>()
    internal val preferences by inject<PreferenceStore>()

    override fun getItemCount(): Int {
        return tokens.size
    }

    override fun onBindViewHolder(@NonNull holder: RecyclerView.ViewHolder, position: Int) {

        holder as EditViewHolder

        tokens[position].let {
            // A null issuer becomes empty; an empty issuer or label hides its view below.
            val issuer = it.issuer ?: ""
            val label = it.label

            // Built on each bind from the first configured locale, so month abbreviations follow
            // the device language, followed by a two-digit day and a four-digit year.
            val dateFormat = SimpleDateFormat(
                "MMM dd yyyy",
                ConfigurationCompat.getLocales(holder.itemView.context.resources.configuration).get(0)
            )
            // A missing dateAdded leaves the date view showing empty text rather than hiding it.
            val date = it.dateAdded?.let { dateFormat.format(it) } ?: ""

            // Visibility is set both ways on every bind because holders are recycled; setting only
            // GONE would leave a reused row hidden for a later token that has a label.
            if (label.isEmpty()) {
                holder.tokenName.visibility = View.GONE
            } else {
                holder.tokenName.visibility = View.VISIBLE
                holder.tokenName.text = label
            }

            if (issuer.isEmpty()) {
                holder.subtextView.visibility = View.GONE
            } else {
                holder.subtextView.visibility = View.VISIBLE
                holder.subtextView.text = issuer
            }

            holder.dateView.text = date

            // A null deleteModeOn counts as off; because showDeleteConfirm runs on each bind,
            // binding a token already in delete mode also starts a transition and may send the
            // accessibility announcement.
            holder.showDeleteConfirm(it.deleteModeOn == true)

            // Listeners are replaced on every bind and capture position as it was at bind time, so
            // a row moved without rebinding still reports its old index.
            holder.itemView.setOnClickListener(EditItemClickListener(0, position, this, it))

            holder.deleteButton.setOnClickListener(DeleteConfirmToggleListener(holder))

            holder.sortButton.setOnLongClickListener(
                TokenLongClickListener(this, it, position)

            )

            // Uses the same listener class as the row click, told apart only by its first
            // argument.
            holder.deleteConfirm.setOnClickListener(EditItemClickListener(1, position, this, it))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val itemView =
            inflater.inflate(R.layout.listitem_edit_token, parent, false)
        return EditViewHolder(itemView)
    }


    /**
     * Looks up the row's child views once when the holder is created, so binds don't repeat
     * findViewById.
     */
    class EditViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tokenName: TextView = itemView.findViewById(R.id.tv_token_name)
        val subtextView: TextView = itemView.findViewById(R.id.tv_subtext)
        val dateView: TextView = itemView.findViewById(R.id.tv_date)
        val sortButton: FrameLayout = itemView.findViewById(R.id.button_sort)
        val deleteButton: FrameLayout = itemView.findViewById(R.id.button_delete)
        val deleteConfirm: TextView = itemView.findViewById(R.id.tv_delete_confirm)

        /**
         * Shows the confirm text when status is true and removes it from layout when false.
         */
        fun showDeleteConfirm(status: Boolean) {
            // Has to run before the visibility change so ChangeBounds animates the resulting
            // layout shift; the cast requires the row root to be a ViewGroup.
            TransitionManager.beginDelayedTransition(itemView as ViewGroup, ChangeBounds())
            if (status) {
                (itemView.context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager).run {
                    // The announcement is sent only while accessibility services are enabled, and
                    // only when the confirm text is shown, never when it is hidden.
                    if (isEnabled) {
                        sendAccessibilityEvent(
                            AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT).apply {
                                text.add(
                                    itemView.context.getString(R.string.delete_confirm_notice_accessibility)
                                )
                            }
                        )
                    }
                }
                deleteConfirm.visibility = View.VISIBLE
            } else {
                deleteConfirm.visibility = View.GONE
            }
        }
    }
}

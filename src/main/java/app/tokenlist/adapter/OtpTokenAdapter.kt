/*
 * Lists every token with its current code and places one warning row per entry of errorIndices
 * ahead of the token rows. getItemCount adds both lists, and getItemViewType marks the first
 * errorIndices.size positions as errors. onBindViewHolder maps each adapter position back to a
 * token: error rows go through errorIndices, and token rows subtract the error count. A token
 * whose index is in errorIndices therefore appears twice, once as a warning row and once as a
 * token row. Clicks reach Listener with the adapter position, not the token's index in tokens, and
 * callers must notify the adapter after changing tokens, errorIndices or showRawCode.
 */
package app.tokenlist.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.ConfigurationCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import app.model.display.DisplayToken
import app.model.display.DisplayTokenError
import app.otp.util.Logger2
import app.otp.util.TotpGenerator
import app.sync.prefs.PreferenceStore
import com.ralbetra.pushotp.R
import org.koin.core.KoinComponent
import org.koin.core.inject
import java.text.SimpleDateFormat

/**
 * Adapter for displaying all token items in the list of tokens
 */
class OtpTokenAdapter(context: Context, private val listener: Listener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(), KoinComponent {

    private val logger by inject<Logger2>()
    internal val preferences by inject<PreferenceStore>()

    private val inflater = LayoutInflater.from(context)

    internal var tokens = mutableListOf<DisplayToken>()
    /**
     * Each entry is an index into tokens; an entry outside tokens makes binding that error row
     * throw.
     */
    internal var errorIndices = mutableListOf<Int>()

    /**
     * When true, rows show the token's secret instead of a generated code; visible rows change
     * only once the adapter is notified.
     */
    var showRawCode: Boolean = false

    /**
     * For example, 5 tokens with 2 error indices give 7 rows.
     */
    override fun getItemCount() = tokens.size + errorIndices.size

    /**
     * In that example, positions 0 and 1 are error rows and positions 2 to 6 are token rows.
     */
    override fun getItemViewType(position: Int): Int = if (errorIndices.isEmpty() || position >= errorIndices.size) {
        TYPE_TOKEN
    } else {
        TYPE_ERROR
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val context = holder.itemView.context
        val type = getItemViewType(position)
        // Token rows shift back by the error count, so in the same example position 4 reads
        // tokens[2]; error rows use position directly as an index into errorIndices.
        val tokenPos = if (type == TYPE_ERROR) position else position - errorIndices.size

        if (type == TYPE_ERROR) {
            holder as ErrorViewHolder

            val token = tokens[errorIndices[tokenPos]]
            holder.errorMessage.text = context.getString(R.string.broken_token_warning, token.label, token.issuer)

            // The click is wired only when the token carries an error, and it passes that error
            // with the adapter position.
            token.error?.let { error ->
                holder.itemView.setOnClickListener {
                    listener.onItemAction(error, token, position)
                }
            }
        } else {
            holder as TokenViewHolder

            val token = tokens[tokenPos]
            val label = token.label
            val issuer = token.issuer

            val dateFormat = SimpleDateFormat(
                "MMM dd yyyy",
                ConfigurationCompat.getLocales(context.resources.configuration).get(0)
            )
            // Wrapped in the date_added_label string, and empty when the token has no date.
            val date = token.dateAdded?.let {
                context.getString(
                    R.string.date_added_label,
                    dateFormat.format(it)
                )
            } ?: ""

            // The checks run in order, so an error overrides push status: a token counts as push
            // only when it has no error and a non-empty pushUserId.
            val status = when {
                token.error != null -> R.string.status_invalid_code
                token.pushUserId.isNullOrEmpty() -> R.string.status_valid_code
                else -> R.string.status_push_code
            }

            // Bind the texts, the status icon and the click listeners of the item
            holder.apply {
                // The code is computed once from the clock at bind time and stays as drawn until
                // the row is rebound.
                codeText.text = if (showRawCode) {
                    token.secret
                } else {
                    TotpGenerator.generateOtp(token.secret, System.currentTimeMillis())
                }
                accountText.text = label
                detailsText.text = issuer
                dateText.text = date

                // Both branches set visibility because a recycled holder may still carry the
                // previous token's state.
                if (label.isNullOrEmpty()) {
                    accountText.visibility = View.GONE
                } else {
                    accountText.visibility = View.VISIBLE
                }
                if (issuer.isNullOrEmpty()) {
                    detailsText.visibility = View.GONE
                } else {
                    detailsText.visibility = View.VISIBLE
                }

                itemView.setOnClickListener {
                    listener.onItemClick(token, position)
                }

                //clear icon color filter
                statusIcon.colorFilter = null

                // Each branch sets or clears both the icon's click handler and its tint, because a
                // recycled holder would otherwise keep a previous token's red tint or error
                // handler.
                val iconRes = if (token.error != null) {
                    statusIcon.setOnClickListener {
                        // Reads token.error again at click time instead of reusing the value
                        // checked during bind.
                        token.error?.let { error ->
                            listener.onItemAction(error, token, position)
                        }
                    }
                    ImageViewCompat.setImageTintList(
                        statusIcon,
                        ColorStateList.valueOf(
                            ContextCompat.getColor(
                                holder.itemView.context,
                                R.color.delete_red
                            )
                        )
                    )
                    R.drawable.icon_warning
                } else {
                    statusIcon.setOnClickListener(null)
                    ImageViewCompat.setImageTintList(statusIcon, null)

                    // With no error, icon_bell marks tokens that have a pushUserId and
                    // icon_non_bell marks the rest, matching the status string chosen above.
                    if (token.pushUserId.isNullOrEmpty()) {
                        R.drawable.icon_non_bell
                    } else {
                        R.drawable.icon_bell
                    }
                }
                statusIcon.setImageResource(iconRes)

                // Gives screen readers one description made from the status text, issuer, label
                // and date.
                itemRoot.contentDescription = context.getString(
                    R.string.code_row_description_accessibility,
                    context.getString(status),
                    issuer,
                    label,
                    date
                )
            }
        }
    }

    /**
     * viewType comes from getItemViewType; any value other than TYPE_ERROR gets a token row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == TYPE_ERROR) {
            val errorView = inflater.inflate(R.layout.listitem_error_message, parent, false)
            ErrorViewHolder(errorView)
        } else {
            val view = inflater.inflate(R.layout.listitem_otp_token, parent, false)
            TokenViewHolder(view)
        }
    }

    class TokenViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val itemRoot: View = itemView.findViewById(R.id.list_item_root)
        val statusIcon: ImageView = itemView.findViewById(R.id.icon_status)
        val codeText: TextView = itemView.findViewById(R.id.tv_code)
        val accountText: TextView = itemView.findViewById(R.id.tv_account)
        val detailsText: TextView = itemView.findViewById(R.id.tv_details)
        val dateText: TextView = itemView.findViewById(R.id.tv_date)
    }

    class ErrorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val errorMessage: TextView = itemView.findViewById(R.id.error_message)
    }

    interface Listener {
        fun onItemClick(token: DisplayToken, position: Int)

        fun onItemAction(error: DisplayTokenError, token: DisplayToken, position: Int)
    }

    companion object {
        /**
         * The two values only need to differ; the binding code compares against TYPE_ERROR alone.
         */
        const val TYPE_ERROR = 1
        const val TYPE_TOKEN = 2
    }
}

/*
 * Sets the system clipboard's primary clip to the text as a plain-text clip labelled "code",
 * replacing whatever clip was there before.
 */
package app.otp.core.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

/**
 * Puts the text on the clipboard.
 */
fun copyToClipboard(text: String, context: Context) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    clipboard.setPrimaryClip(ClipData.newPlainText("code", text))
}

/*
 * Carries the fragment's one boolean argument and reads it from a Bundle.
 */
package app.tokens.fragments

import android.os.Bundle

data class OtpTokensListFragmentArgs(
    val NEWTOKEN: Boolean = false,
) {

    companion object {

        @JvmStatic
        fun fromBundle(bundle: Bundle): OtpTokensListFragmentArgs {
            // The bundle's class loader is set to this class's loader before any value is read.
            bundle.classLoader = OtpTokensListFragmentArgs::class.java.classLoader
            return OtpTokensListFragmentArgs(
                if (bundle.containsKey("NEW_TOKEN")) bundle.getBoolean("NEW_TOKEN") else false
            )
        }

    }

}

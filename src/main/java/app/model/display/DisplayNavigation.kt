/*
 * Carries a navigation request that the view acts on. The type picks the kind of move, and the
 * nullable fields hold whatever that kind needs: a destination id, a Bundle, NavOptions, an action
 * string, a link, intent flags or a chooser title. Equality and hash span all fields, including
 * the mutable navigationComplete flag.
 */
package app.model.display

import android.os.Bundle
import androidx.navigation.NavOptions

/**
 * Describes a navigation request to be carried out by the view.
 */
class DisplayNavigation(
    val type: NavigationType,
    val navigateDestination: Int? = null,
    val bundle: Bundle? = null,
    val navOptions: NavOptions? = null,
    val actionFlag: String? = null,
    val link: String? = null,
    val intFlags: Int? = null,
    val chooserTitle: String? = null,
    var navigationComplete: Boolean = false
) {

    enum class NavigationType {
        POP_STACK,
        ACTION_NAVIGATE,
        ACTION_FLAG_INTENT,
        QR_CODE_SCANNER_INTENT,
        ACTION_WEBVIEW,
        MISC
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DisplayNavigation) return false

        if (type != other.type) return false
        if (navigateDestination != other.navigateDestination) return false
        // Bundle keeps identity equality, so two requests built with separate bundles that hold
        // the same extras compare unequal; only the same instance, or null on both sides, matches.
        if (bundle != other.bundle) return false
        if (navOptions != other.navOptions) return false
        if (actionFlag != other.actionFlag) return false
        if (link != other.link) return false
        if (intFlags != other.intFlags) return false
        if (chooserTitle != other.chooserTitle) return false
        if (navigationComplete != other.navigationComplete) return false

        return true
    }

    override fun hashCode(): Int {
        var result = type.hashCode()
        result = 31 * result + (navigateDestination?.hashCode() ?: 0)
        result = 31 * result + (bundle?.hashCode() ?: 0)
        result = 31 * result + (navOptions?.hashCode() ?: 0)
        result = 31 * result + (actionFlag?.hashCode() ?: 0)
        result = 31 * result + (link?.hashCode() ?: 0)
        result = 31 * result + (intFlags?.hashCode() ?: 0)
        result = 31 * result + (chooserTitle?.hashCode() ?: 0)
        // Marking navigationComplete true changes the hash, so a request stored in a hash set or
        // used as a map key cannot be found again after it is marked.
        result = 31 * result + (if (navigationComplete) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "DisplayNavigation(type=$type, navigateDestination=$navigateDestination, bundle=$bundle, navOptions=$navOptions, actionFlag=$actionFlag, link=$link, intFlags=$intFlags, chooserTitle=$chooserTitle, navigationComplete=$navigationComplete)"
    }

}

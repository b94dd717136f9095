/*
 * Orders PushInfo items by their expires field, so sorting with it yields expiry order.
 */
package app.model.push

import java.util.Comparator

class ExpiryComparator : Comparator<PushInfo> {
    override fun compare(a: PushInfo, b: PushInfo): Int {
        // Earlier expiry sorts first.
        return compareValues(a.expires, b.expires)
    }
}

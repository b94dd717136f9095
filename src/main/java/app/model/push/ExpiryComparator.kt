package app.model.push

import java.util.Comparator

class ExpiryComparator<T : Any> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Earlier expiry sorts first; anything other than PushInfo throws ClassCastException.
        return compareValues((a as PushInfo).expires, (b as PushInfo).expires)
    }
}

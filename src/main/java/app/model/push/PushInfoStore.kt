package app.model.push

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class PushInfoStore(serialized: String?) {
    
    internal class InfoSetToken : TypeToken<Set<PushInfo>>()

    /**
     * Duplicate entries are stored once; hashCode looks at requestId alone.
     */
    internal val infos = mutableSetOf<PushInfo>()

    init {
        if(serialized != null) {
            val gson = Gson()
            val setType = InfoSetToken().type

            // A null string leaves the store empty.
            this.infos += gson.fromJson<Set<PushInfo>>(serialized, setType)
        }
    }

    /**
     * @param matchItem The item to match other PushInfo objects with.
     * @param consume Whether the matched items should be consumed.
     */
    fun takeMatching(matchItem: PushInfo, consume: Boolean): List<PushInfo> {
        val ret = mutableListOf<PushInfo>()

        synchronized(this) {
            // expires is compared against this value, so it must hold epoch seconds.
            val now = System.currentTimeMillis() / 1000

            // Expired entries are dropped on every call, even when nothing matches.
            this.infos -= this.infos.filter { it.expires < now }

            if (this.infos.isNotEmpty()) {
                val matches = infos.filter { it.requestGroupId == matchItem.requestGroupId }

                // Without consume, matches stay and are returned again on later calls.
                if (consume) {
                    this.infos -= matches
                }

                ret += matches
            }
        }

        return ret
    }

    /**
     * Returns the current amount of push infos in the store.
     */
    fun size(): Int {
        return this.infos.size
    }

    /**
     * Returns a serialized string representing the current state.
     */
    fun serialize(): String {
        val gson = Gson()
        return gson.toJson(this.infos)
    }
}

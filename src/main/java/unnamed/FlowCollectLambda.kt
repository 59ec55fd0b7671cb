/*
 * Reads the owner's DataStore preferences. Mode 0 keeps copying every emitted snapshot into
 * owner.cache and returns Unit only if the flow ends. Any other mode returns the first snapshot.
 */
package unnamed

import androidx.datastore.preferences.core.emptyPreferences
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first

class FlowCollectLambda internal constructor(
    private val owner: FlowOwner,
    // 0 keeps the cache updated, anything else reads the current value once
    private val mode: Byte
) {

    suspend operator fun invoke(): Any? {
        return if (mode == 0.toByte()) {
            owner.dataStore.data
                .catch { emit(emptyPreferences()) }
                .collect { owner.cache.set(it) }
            Unit
        } else {
            owner.dataStore.data
                .catch { emit(emptyPreferences()) }
                .first()
        }
    }
}

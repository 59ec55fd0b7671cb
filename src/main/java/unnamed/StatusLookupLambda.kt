/*
 * Reads or writes one Long preference in the repository's DataStore, depending on mode.
 */
package unnamed

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.flow.firstOrNull

class StatusLookupLambda internal constructor(
    private val repository: Repository,
    private val key: Preferences.Key<Long>,
    private val timeout: Long?,
    // 0 reads the stored value, anything else writes it
    private val mode: Byte
) {

    suspend operator fun invoke(): Any? {
        return if (mode == 0.toByte()) {
            // Falls back to timeout when no data is emitted or the key is absent.
            repository.dataStore.data.firstOrNull()?.get(key) ?: timeout
        } else {
            repository.dataStore.edit { preferences ->
                if (timeout != null) preferences[key] = timeout else preferences.remove(key)
            }
        }
    }
}

/*
 * Declares an empty event type whose class identity alone distinguishes it.
 */
package de.lorleren.android.noteeverything.events

class UpdateRemoteConfigEvent {
}

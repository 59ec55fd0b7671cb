/*
 * Two audience kinds, all users or pro subscribers; constants only.
 */
package de.lorleren.android.noteeverything.model

enum class UserType { ALL_USERS, PRO_SUBSCRIBERS }

package app.ui;

/**
 * Presence of a nearby peer: online flag and last-seen time.
 */
data class NearPresence(val online: Boolean, val lastSeen: Long)

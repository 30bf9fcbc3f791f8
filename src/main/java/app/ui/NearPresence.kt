/*
 * Peer presence: online flag and last-seen value, exposed as Java fields.
 */
package app.ui;

data class NearPresence(@JvmField val online: Boolean, @JvmField val lastSeen: Long)

/*
 * Immutable nearby peer: endpoint, user id, name, bio and connection flag.
 */
package app.ui;

data class NearPeer(val endpointId: String, val userId: String, val displayName: String, val bio: String = "", val connected: Boolean = false)

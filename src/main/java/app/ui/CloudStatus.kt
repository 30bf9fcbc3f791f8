/*
 * Carries a cloud status: ok flag, status text, optional message and expiry.
 */
package app.ui;

data class CloudStatus(
    val ok: Boolean,
    val status: String,
    val message: String? = null,
    val expiresAt: Long? = null,
)

/*
 * Carries a checkout outcome: an ok flag and message, plus an optional url, product id, admin
 * flag, expiry and links.
 */
package app.ui;

data class CloudCheckout(
    val ok: Boolean,
    val message: String,
    val url: String? = null,
    val productId: String? = null,
    val admin: Boolean = false,
    val expiresAt: Long? = null,
    val links: TaraChannelLinks = TaraChannelLinks(),
)

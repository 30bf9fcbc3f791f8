/*
 * Recognizes ids in typed or pasted text: either a full UUID found anywhere in the input or a bare
 * eight-hex-digit short id.
 */
package app.ui;

import java.util.Locale;

object NameResolver {
  /**
   * Accepts versions 1 to 5 with variant nibble 8, 9, a or b. Used with find, so a UUID inside
   * longer text is still found.
   */
  private val UUID_PATTERN = Regex(
    "[0-9a-f]{8}-[0-9a-f]{4}-[1-5][0-9a-f]{3}-[89ab][0-9a-f]{3}-[0-9a-f]{12}", RegexOption.IGNORE_CASE,
  )
  private val SHORT_ID_PATTERN = Regex("[0-9a-f]{8}", RegexOption.IGNORE_CASE)

  @JvmStatic
  fun isValidId(input: String?): Boolean {
    if (extractUuid(input) != null) return true
    val query = input?.trim() ?: ""
    // matches needs the whole trimmed input to be eight hex digits: "A1b2C3d4" passes, but
    // "a1b2c3d4x" fails.
    return SHORT_ID_PATTERN.matches(query)
  }

  @JvmStatic
  fun extractUuid(input: String?): String? {
    val query = input?.trim() ?: ""
    val match = UUID_PATTERN.find(query) ?: return null
    return match.value.lowercase(Locale.ROOT)
  }

  /** Resolves a full UUID, or a short id that is the prefix of exactly one pending id. */
  @JvmStatic
  fun matchPrefix(input: String?, pendingIds: Collection<String>): String? {
    extractUuid(input)?.let { return it }
    val query = input?.trim() ?: ""
    if (query.isEmpty()) return null
    // Unlike isValidId, find takes the first eight hex digits anywhere, so "id a1b2c3d4ff" gives
    // "a1b2c3d4".
    val needle = SHORT_ID_PATTERN.find(query)?.value?.lowercase(Locale.ROOT) ?: return null
    val candidates = pendingIds.map { it.lowercase(Locale.ROOT) }
    val matches = candidates.filter { it.startsWith(needle) }.distinct()
    // Ids that differ only in case collapse into one and still resolve. Two distinct ids sharing
    // the prefix, or none, give null.
    return matches.singleOrNull()
  }
}

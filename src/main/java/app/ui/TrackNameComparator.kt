/*
 * Lower-cases both titles with Locale.ROOT and then compares them by char value. "Apple" and
 * "apple" tie, and "Été" sorts after "zoo" because é comes after z.
 */
package app.ui;

import java.util.Comparator;
import java.util.Locale;

class TrackNameComparator : Comparator<MusicTrack> {
  /**
   * Orders tracks by title ignoring case; Locale.ROOT keeps this independent of device language.
   */
  override fun compare(first: MusicTrack, second: MusicTrack): Int = first.title.lowercase(Locale.ROOT).compareTo(second.title.lowercase(Locale.ROOT))
}

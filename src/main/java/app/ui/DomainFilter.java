/*
 * Holds two fixed host sets built once when the class loads, plus one matcher that callers use
 * against either set. matchesDomain lower-cases the host, checks it whole, then checks ever
 * shorter dot-separated suffixes. An entry therefore covers its subdomains but not its parents:
 * "hotjar.com" matches "static.hotjar.com", while an entry "static.hotjar.com" alone would not
 * match "hotjar.com".
 */
package app.ui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.RandomAccess;
import java.util.Set;
import kotlin.collections.CollectionsKt;
import kotlin.collections.SetsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Shared host lists and a matcher that treats a listed domain as covering all of its subdomains.
 */
public abstract class DomainFilter {

   public static final Set<String> trackerDomains;
   /**
    * Checked by the same suffix rule, so each entry also covers every host beneath it.
    */
   public static final Set<String> disposableMailDomains;

   static {
      String[] trackers = new String[]{"google-analytics.com", "www.google-analytics.com", "ssl.google-analytics.com", "googletagmanager.com", "www.googletagmanager.com", "doubleclick.net", "www.doubleclick.net", "googleadservices.com", "pagead2.googlesyndication.com", "adservice.google.com", "connect.facebook.net", "pixel.facebook.com", "analytics.twitter.com", "static.ads-twitter.com", "ads-twitter.com", "scorecardresearch.com", "sb.scorecardresearch.com", "hotjar.com", "static.hotjar.com", "script.hotjar.com", "clarity.ms", "www.clarity.ms", "mixpanel.com", "api.mixpanel.com", "segment.io", "cdn.segment.com", "api.segment.io", "amplitude.com", "api2.amplitude.com", "sentry.io", "browser.sentry-cdn.com", "fullstory.com", "rs.fullstory.com", "mouseflow.com", "cdn.mouseflow.com", "newrelic.com", "js-agent.newrelic.com", "nr-data.net", "optimizely.com", "cdn.optimizely.com", "quantserve.com", "secure.quantserve.com", "adsymptotic.com", "adsrvr.org", "adnxs.com", "cdn.adnxs.com", "taboola.com", "cdn.taboola.com", "outbrain.com", "widgets.outbrain.com", "criteo.com", "static.criteo.net", "pubmatic.com", "rubiconproject.com", "openx.net", "casalemedia.com", "matomo.cloud", "stats.wp.com", "pixel.wp.com"};
      trackerDomains = SetsKt.setOf(trackers);
      String[] mailDomains = new String[]{"mailhost.example", "www.mailhost.example", "shortlink.example", "vendor.example", "www.vendor.example", "updates.vendor.example", "partner.example", "www.partner.example"};
      disposableMailDomains = SetsKt.setOf(mailDomains);
   }

   /**
    * The host is lower-cased but the set entries are compared as given, so entries must already be
    * lower case. An empty or dotless host matches only by exact entry.
    */
   public static final boolean matchesDomain(String host, Set<String> domains) {
      // Locale.ROOT keeps the lower-casing independent of the device language.
      host = host.toLowerCase(Locale.ROOT);
      Intrinsics.checkNotNullExpressionValue(host, "toLowerCase(...)");
      if(domains.contains(host)) {
         return true;
      } else {
         // Splitting keeps empty labels. "a.example.com." gives four labels ending in an empty
         // one, so the suffixes tried are "example.com." and "com.", and an entry "example.com"
         // does not match it.
         List labels = StringsKt.split((CharSequence)host, new char[]{'.'}, false, 0);
         int last = labels.size() - 1;

         // The loop starts at label 1 and stops before the last label. It therefore tries every
         // suffix of two or more labels except the full host, which was already checked. Example:
         // for "a.b.example.com" it tries "b.example.com" and then "example.com".
         for(int index = 1; index < last; ++index) {
            String suffix = CollectionsKt.joinToString(labels.subList(index, labels.size()), ".", "", "", -1, "...", null);
            if(domains.contains(suffix)) {
               return true;
            }
         }

         // This checks the last two labels joined with "." again, e.g. "example.com" from
         // "x.example.com".
         if(labels.size() >= 2) {
            int size = labels.size();
            // With exactly two labels the whole list is copied, so the joined string equals the
            // host already tested.
            if(2 >= size) {
               labels = CollectionsKt.toList(labels);
            } else {
               ArrayList tail = new ArrayList(2);
               // Both branches collect the final two labels in order, using index access when the
               // list supports it and an iterator otherwise.
               if(labels instanceof RandomAccess) {
                  for(int index = size - 2; index < size; ++index) {
                     tail.add(labels.get(index));
                  }
               } else {
                  Iterator iterator = labels.listIterator(size - 2);

                  while(iterator.hasNext()) {
                     tail.add(iterator.next());
                  }
               }

               labels = tail;
            }

            host = CollectionsKt.joinToString(labels, ".", "", "", -1, "...", null);
            if(domains.contains(host)) {
               return true;
            }
         }

         // Reached when neither the full host nor any suffix tried is in the set.
         return false;
      }
   }
}

package app.ui;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public abstract class OfflineHtmlRewriter {

   public static final List<String> supportedLanguages = CollectionsKt.listOf(new String[]{"fr", "en", "es", "de", "ru", "ar", "zh"});

   public static final String rewriteHtml(String html, String pagePath, String assetBase, boolean injectBridge) {
      // Any <link> tag that names the font host is dropped whole, whatever its other attributes or
      // letter case.
      Pattern pattern = Pattern.compile("<link[^>]+fonts\\.googleapis\\.com[^>]*>", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
      Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
      Matcher matcher = pattern.matcher(html);
      html = matcher.replaceAll("");
      Intrinsics.checkNotNullExpressionValue(html, "replaceAll(...)");
      pattern = Pattern.compile("<link[^>]+fonts\\.gstatic\\.com[^>]*>", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
      Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
      html = pattern.matcher(html).replaceAll("");
      Intrinsics.checkNotNullExpressionValue(html, "replaceAll(...)");
      // Every preconnect hint is removed, not only those for font hosts.
      pattern = Pattern.compile("<link[^>]+rel=[\"']preconnect[\"'][^>]*>", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
      Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
      html = pattern.matcher(html).replaceAll("");
      Intrinsics.checkNotNullExpressionValue(html, "replaceAll(...)");
      pattern = Pattern.compile("href=[\"']https?://(www\\.)?vendor\\.example/jeux/?[\"']", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
      Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
      html = pattern.matcher(html).replaceAll("href=\"baobab://jeux\"");
      Intrinsics.checkNotNullExpressionValue(html, "replaceAll(...)");
      pattern = Pattern.compile("href=[\"']/jeux/?[\"']", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
      Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
      html = pattern.matcher(html).replaceAll("href=\"baobab://jeux\"");
      Intrinsics.checkNotNullExpressionValue(html, "replaceAll(...)");
      String path;
      if(pagePath != null) {
         // Slashes are trimmed at both ends. "/jeu/awale/" becomes "jeu/awale", and "/" becomes
         // empty.
         path = StringsKt.trim(pagePath, '/');
      } else {
         path = null;
      }

      boolean pathEmpty;
      if(path != null && path.length() != 0) {
         pathEmpty = false;
      } else {
         pathEmpty = true;
      }

      if(!pathEmpty) {
         // The path goes into this pattern unescaped and matched case-sensitively. Example: with
         // path "jeu/awale", "/jeu/awale/img.png" in quotes becomes "img.png".
         pattern = Pattern.compile("([\"'])/" + path + "/");
         Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
         html = pattern.matcher(html).replaceAll("$1");
         Intrinsics.checkNotNullExpressionValue(html, "replaceAll(...)");
         // Pages under jeu/ get their shared folder one level up, "../_shared/".
         if(StringsKt.startsWith(path, "jeu/", false)) {
            pattern = Pattern.compile("([\"'])/jeu/_shared/");
            Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
            html = pattern.matcher(html).replaceAll("$1../_shared/");
            Intrinsics.checkNotNullExpressionValue(html, "replaceAll(...)");
         }
      }

      boolean baseBlank;
      // isBlank also treats a base made only of whitespace as missing.
      if(assetBase != null && !StringsKt.isBlank(assetBase)) {
         baseBlank = false;
      } else {
         baseBlank = true;
      }

      // Rebasing needs both a non-blank assetBase and a non-empty path. The base always ends with
      // "/" before use.
      if(!baseBlank && !pathEmpty) {
         // Example: "assets/jeu" becomes "assets/jeu/", while "assets/jeu/" is kept as it is.
         String base = !StringsKt.endsWith(assetBase, "/", false) ? assetBase.concat("/") : assetBase;
         // Only quoted, non-empty href, src and poster values are candidates. Unquoted attributes
         // are left alone.
         pattern = Pattern.compile("\\b(href|src|poster)=[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
         Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
         // This function produces the replacement text for each match. It is built once from the
         // base and the path.
         ScreenBuilder rewrite = new ScreenBuilder(base, 6, path);
         Matcher linkMatcher = pattern.matcher(html);
         Intrinsics.checkNotNullExpressionValue(linkMatcher, "matcher(...)");
         kotlin.text.MatchResult match = null;
         // The Java matcher only tests whether any match exists. The Kotlin Regex then walks the
         // matches from index 0.
         if(linkMatcher.find(0)) {
            match = new kotlin.text.Regex(pattern).find(html, 0);
         }

         // Copy the text between matches and replace each href/src/poster attribute through the lambda.
         if(match != null) {
            int length = html.length();
            StringBuilder builder = new StringBuilder(length);
            int position = 0;
            do {
               kotlin.ranges.IntRange current = match.getRange();
               builder.append(html, position, current.getFirst());
               builder.append((CharSequence)rewrite.invoke(match));
               kotlin.ranges.IntRange finished = match.getRange();
               // Match ranges are inclusive, so copying resumes one past the end. A match over
               // 10..24 resumes at 25.
               position = finished.getLast() + 1;
               match = match.next();
            } while(position < length && match != null);

            // Text after the last match is copied unchanged.
            if(position < length) {
               builder.append(html, position, length);
            }

            html = builder.toString();
            Intrinsics.checkNotNullExpressionValue(html, "toString(...)");
         } else {
            // When nothing matched, the text stays as it was.
            html = html.toString();
         }
      }

      // The marker comment inside the bridge keeps a second pass from injecting it again.
      if(injectBridge && !StringsKt.contains(html, "baobab-offline-bridge", true)) {
         // Ludo pages also shorten timers. Delays of 120 to 1000 ms become 28 % with a 50 ms
         // floor: 500 becomes 140, and 150 becomes 50.
         boolean ludo = path != null && StringsKt.startsWith(path, "cowry-ludo", false);
         // The first script sends fetch calls whose url starts with /api or /cowry-ludo/api to the
         // fixed site origin. Every other url passes through unchanged. The style block forces
         // system fonts and turns off zoom, overscroll and text selection.
         String bridge = "<!-- baobab-offline-bridge -->\n<script>\n(function(){\n  var ORIGIN = 'https://vendor.example';\n  var _fetch = window.fetch;\n  window.fetch = function(input, init) {\n    try {\n      var url = typeof input === 'string' ? input : (input && input.url);\n      if (typeof url === 'string') {\n        if (url.indexOf('/api') === 0 || url.indexOf('/cowry-ludo/api') === 0) {\n          var abs = ORIGIN + url;\n          input = (typeof input === 'string') ? abs : new Request(abs, input);\n        }\n      }\n    } catch (e) {}\n    return _fetch.call(this, input, init);\n  };\n})();\n</script>\n" + (ludo
               ? "\n<script>\n(function(){\n  var _st = window.setTimeout;\n  window.setTimeout = function(fn, d) {\n    var args = arguments;\n    if (typeof d === 'number' && d >= 120 && d <= 1000) {\n      d = Math.max(50, Math.round(d * 0.28));\n    }\n    if (args.length <= 2) return _st.call(this, fn, d);\n    return _st.apply(this, [fn, d].concat([].slice.call(args, 2)));\n  };\n})();\n</script>\n"
               : "") + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, viewport-fit=cover, maximum-scale=1, user-scalable=no\">\n<style id=\"baobab-offline-fonts\">\n:root,:root[data-theme]{\n  --font-display: system-ui, -apple-system, \"Segoe UI\", Roboto, sans-serif !important;\n  --font-body: system-ui, -apple-system, \"Segoe UI\", Roboto, sans-serif !important;\n}\nhtml,body{height:100%;margin:0;overscroll-behavior:none;-webkit-user-select:none;user-select:none;\n  font-family: system-ui, -apple-system, \"Segoe UI\", Roboto, sans-serif;}\n</style>\n";
         // The bridge goes after every <head> tag, in any case. Without one it is put in front of
         // the whole document.
         if(StringsKt.contains(html, "<head>", true)) {
            // Only a bare <head> matches. A page whose only head tag has attributes falls to the
            // prepend branch.
            pattern = Pattern.compile("<head>", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
            Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
            html = pattern.matcher(html).replaceAll("<head>\n" + bridge);
            Intrinsics.checkNotNullExpressionValue(html, "replaceAll(...)");
         } else {
            html = bridge + "\n" + html;
         }
      }

      return html;
   }
}

/*
 * Mirrors a game from the portal into app-private storage so it can be played offline, and reports
 * each game's offline state. download guards against parallel runs for the same id, calls
 * downloadGame, then records the returned entry in manifest.json under a lock. downloadGame seeds
 * a queue of URLs, fetches them breadth-first, discovers further references with
 * extractReferences, rewrites HTML pages and writes files under mirrorDir through resolveFile.
 * getStatus and needsUpdate read the same manifest, and needsUpdate compares the fingerprint from
 * computeFingerprint with the one stored at download time.
 */
package app.ui

import android.content.Context
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject
import app.ui.OfflineHtmlRewriter.rewriteHtml
import app.ui.OfflineHtmlRewriter.supportedLanguages

/**
 * Téléchargement / mise à jour des jeux hors-ligne dans le stockage privé.
 */
class GameDownloader(@JvmField val context: Context) {

/**
 * Ids of games whose download is running; it is a concurrent set, so add returns false for an id
 * already present and that makes the duplicate check atomic.
 */
private val inProgress: MutableSet<String> =
    Collections.newSetFromMap(ConcurrentHashMap<String, Boolean>())

// ---- Répertoire du miroir -------------------------------------------------

fun mirrorDir(): File {
    // Creates games-cache and its mirror subfolder on every call, so callers can write into the
    // result straight away.
    val root = File(context.filesDir, "games-cache").apply { mkdirs() }
    return File(root, "mirror").apply { mkdirs() }
}

fun loadManifest(): JSONObject {
    val root = File(context.filesDir, "games-cache").apply { mkdirs() }
    val file = File(root, "manifest.json")
    // A missing or unparseable manifest yields the same empty default, version 1 with no games.
    if (!file.exists()) return JSONObject().put("version", 1).put("games", JSONObject())
    val manifest = runCatching { JSONObject(file.readText()) }.getOrNull()
    return manifest ?: JSONObject().put("version", 1).put("games", JSONObject())
}

private fun resolveFile(relativePath: String): File? {
    val base = mirrorDir()
    val target = File(base, relativePath).canonicalFile
    // Rejects paths whose canonical form leaves the mirror, for example "../manifest.json"
    // resolving into games-cache itself.
    if (!target.path.startsWith(base.canonicalPath)) return null
    return target
}

// ---- Statuts --------------------------------------------------------------

fun getStatus(id: String): OfflineGameStatus {
    val game = GameCatalog.findGame(id)
        ?: return OfflineGameStatus(id, installed = false, error = "Jeu inconnu")
    val manifest = loadManifest().optJSONObject("games") ?: JSONObject()
    val entry = manifest.optJSONObject(id)
    val installIndex = File(mirrorDir(), "${GameCatalog.pathSlug(game)}/index.html")
    // Installed needs both a manifest entry and the index.html on disk; downloadGame deletes the
    // old folder first, so a failed update leaves the entry but reports not installed.
    val installed = entry != null && installIndex.exists()
    return OfflineGameStatus(
        gameId = id,
        installed = installed,
        downloading = inProgress.contains(id),
        byteCount = entry?.optLong("bytes") ?: 0,
        fileCount = entry?.optInt("fileCount") ?: 0,
        updatedAt = entry?.optLong("updatedAt") ?: 0,
        playUrl = if (installed) "https://appassets.androidplatform.net/offline/${GameCatalog.pathSlug(game)}/" else null,
    )
}

// ---- Téléchargement d'un portail -----------------------------------------

fun download(id: String): Pair<Boolean, String> {
    val game = GameCatalog.findGame(id) ?: return Pair(false, "Jeu inconnu")
    // The id stays in the set until the finally block, so getStatus shows downloading during the
    // whole run.
    if (!inProgress.add(id)) return Pair(false, "Téléchargement déjà en cours")
    return try {
        // Exceptions from downloadGame, such as an incomplete pack, skip the manifest write and
        // become the failure message.
        val entry = downloadGame(game)
        // One download at a time reads and rewrites the manifest, so none drops another's entry.
        synchronized(Companion) {
            val manifest = loadManifest()
            val games = manifest.optJSONObject("games") ?: JSONObject().also { manifest.put("games", it) }
            games.put(id, entry)
            val root = File(context.filesDir, "games-cache").apply { mkdirs() }
            File(root, "manifest.json").writeText(manifest.toString())
        }
        Pair(true, "${game.name} à jour hors ligne depuis portal.example")
    } catch (exc: Exception) {
        Pair(false, exc.message ?: "Échec du téléchargement")
    } finally {
        inProgress.remove(id)
    }
}

// ---- Capture des ressources distantes ------------------------------------

private fun fetchResource(url: String): Fetched? {
    return try {
        // Redirects are followed and caching is off; the body is read fully into memory.
        val connection = (URL(withCacheBuster(url)).openConnection() as HttpURLConnection).apply {
            connectTimeout = 20_000
            readTimeout = 40_000
            instanceFollowRedirects = true
            useCaches = false
            setRequestProperty("Cache-Control", "no-cache")
            setRequestProperty("Pragma", "no-cache")
            setRequestProperty("Accept", "*/*")
            setRequestProperty("User-Agent", "Baobab-Android/1.5 (offline-games)")
        }
        // Non-2xx responses and any exception both yield null, so callers simply skip the URL.
        if (connection.responseCode !in 200..299) { connection.disconnect(); return null }
        val contentType = connection.contentType ?: ""
        val body = connection.inputStream.use { it.readBytes() }
        connection.disconnect()
        Fetched(body, contentType)
    } catch (_: Exception) { null }
}

private fun withCacheBuster(url: String): String {
    // "x.js" becomes "x.js?_baobab=<millis>" and "x.js?v=2" becomes "x.js?v=2&_baobab=<millis>",
    // making each request unique to caches.
    val separator = if (url.contains('?')) '&' else '?'
    return "$url${separator}_baobab=${System.currentTimeMillis()}"
}

private fun isPortalHost(url: String): Boolean {
    return try {
        val host = URL(url).host.lowercase()
        val portal = URL(portalRoot()).host.lowercase()
        // With portal host p.org, cdn.p.org matches but xp.org does not, because a dot is required
        // before the portal host.
        host == portal || host.endsWith(".$portal")
    } catch (_: Exception) { false }
}

/**
 * Collects absolute, fragment-free portal URLs from HTML, CSS or script text in first-seen order
 * without duplicates. Trusted matches skip isDownloadableReference; untrusted ones must look like
 * an asset or a game entry point.
 */
private fun extractReferences(source: String, baseUrl: String, type: String): List<String> {
    val found = LinkedHashSet<String>()
    fun add(value: String, trusted: Boolean) {
        val raw = value.trim()
        if (raw.isEmpty() || raw.startsWith("data:") || raw.startsWith("blob:") ||
            raw.startsWith("#") || raw.startsWith("mailto:") || raw.startsWith("javascript:")
        ) return
        // Relative values resolve against baseUrl, so callers must pass a directory URL ending in
        // a slash.
        val absolute = runCatching { URL(URL(baseUrl), raw).toString() }.getOrNull() ?: return
        val clean = absolute.substringBefore('#')
        if (!isPortalHost(clean)) return
        if (!trusted && !isDownloadableReference(clean)) return
        found.add(clean)
    }
    when (type) {
        "html" -> {
            // Script sources are always kept.
            Regex("<script\\b[^>]*\\bsrc=[\"']([^\"']+)[\"']", RegexOption.IGNORE_CASE)
                .findAll(source).forEach { add(it.groupValues[1], true) }
            Regex("<link\\b[^>]*>", RegexOption.IGNORE_CASE).findAll(source).forEach { linkTag ->
                val href = Regex("\\bhref=[\"']([^\"']+)[\"']", RegexOption.IGNORE_CASE).find(linkTag.value)?.groupValues?.get(1) ?: return@forEach
                val rel = Regex("\\brel=[\"']([^\"']+)[\"']", RegexOption.IGNORE_CASE).find(linkTag.value)?.groupValues?.get(1)?.lowercase() ?: ""
                // Seuls les liens vers des ressources sont suivis.
                if (!rel.contains("stylesheet") && !rel.contains("icon") && !rel.contains("manifest") &&
                    !rel.contains("preload") && !ASSET_REGEX.containsMatchIn(href)
                ) return@forEach
                add(href, true)
            }
            // Media sources from img, source, audio and video tags are kept as trusted.
            Regex("<(?:img|source|audio|video)\\b[^>]*\\bsrc=[\"']([^\"']+)[\"']", RegexOption.IGNORE_CASE)
                .findAll(source).forEach { add(it.groupValues[1], true) }
        }
        "css" -> Regex("url\\(\\s*['\"]?([^'\")]+)['\"]?\\s*\\)", RegexOption.IGNORE_CASE)
            .findAll(source).forEach { add(it.groupValues[1], false) }
        else -> {
            // Quoted strings starting with ./, ../ or / and ending in a known asset extension.
            Regex("[\"']((?:\\.\\.?/|/)[^\"']+\\.(?:js|mjs|css|json|txt|wasm|mp3|wav|png|svg|jpg|jpeg|webp|woff2?|webmanifest))[\"']")
                .findAll(source).forEach { add(it.groupValues[1], false) }
            // Dynamic import, fetch and Worker arguments are trusted whatever their extension.
            Regex("(?:import\\(|fetch\\(|new\\s+Worker\\()\\s*[\"']([^\"']+)[\"']")
                .findAll(source).forEach { add(it.groupValues[1], true) }
            // Static imports whose path begins with a dot.
            Regex("from\\s*[\"'](\\.[^\"']+)[\"']")
                .findAll(source).forEach { add(it.groupValues[1], false) }
        }
    }
    return found.toList()
}

private fun isDownloadableReference(url: String): Boolean {
    val path = runCatching { URL(url).path }.getOrDefault("")
    // ASSET_REGEX also accepts a query after the extension, e.g. "/a/b.png?x".
    if (ASSET_REGEX.containsMatchIn(path)) return true
    // Sinon, seuls les points d'entrée sous /jeu/ ou /cowry-ludo/ sont retenus.
    return path.contains(Regex("/(jeu|cowry-ludo)(/|$)", RegexOption.IGNORE_CASE)) &&
        (path.endsWith('/') || path.endsWith("index.html"))
}

/**
 * Builds a change signature from HEAD headers of a few key files, e.g.
 * "index.html:W/"x"||512||sw.js:...". Any thrown request aborts with null via getOrElse.
 */
private fun computeFingerprint(game: CowryGame): String? {
    val root = portalRoot()
    val relative = GameCatalog.pathSlug(game)
    val checkpoints = if (game.pack == "pwa") listOf("index.html", "sw.js") else listOf("index.html", "script.js", "style.css", "engine.js")
    val parts = checkpoints.mapNotNull { name ->
        runCatching {
            val connection = (URL(withCacheBuster("$root/$relative/$name")).openConnection() as HttpURLConnection).apply {
                requestMethod = "HEAD"
                connectTimeout = 8_000
                readTimeout = 8_000
                useCaches = false
                instanceFollowRedirects = true
                setRequestProperty("Cache-Control", "no-cache")
                setRequestProperty("Pragma", "no-cache")
                setRequestProperty("User-Agent", "Baobab-Android/1.5 (offline-games)")
            }
            // A missing checkpoint adds nothing, rather than the headers of an error page.
            if (connection.responseCode !in 200..299) { connection.disconnect(); return@runCatching null }
            val etag = connection.getHeaderField("ETag").orEmpty()
            val modified = connection.getHeaderField("Last-Modified").orEmpty()
            val length = connection.getHeaderField("Content-Length").orEmpty()
            connection.disconnect()
            // A file answering without ETag, Last-Modified or Content-Length contributes nothing.
            if (etag.isEmpty() && modified.isEmpty() && length.isEmpty()) null
            else "$name:$etag|$modified|$length"
        }.getOrElse { return null }
    }
    // null si aucun fichier n'a renvoyé d'en-tête exploitable, ou si une requête a échoué.
    return parts.takeIf { it.isNotEmpty() }?.joinToString("||")
}

/**
 * Télécharge le jeu dans le miroir local. Les ressources référencées sont
 * découvertes pendant le téléchargement et les pages HTML sont réécrites.
 */
private fun downloadGame(game: CowryGame): JSONObject {
    val root = portalRoot()
    val relative = GameCatalog.pathSlug(game)
    val mirror = mirrorDir()
    // The previous copy is removed before fetching, so files dropped from the portal do not
    // linger.
    File(mirror, relative).takeIf { it.exists() }?.deleteRecursively()

    // An insertion-ordered set serves as a FIFO queue that ignores repeated URLs.
    val queue = LinkedHashSet<String>()
    val visited = HashSet<String>()
    if (game.pack == "pwa") {
        val gameUrl = "$root${game.remotePath}"
        queue.addAll(listOf(gameUrl, "${gameUrl}index.html", "${gameUrl}manifest.webmanifest"))
        // The service worker's precache list ("url: ...") and workbox chunks give the files a PWA
        // needs offline.
        fetchResource("${gameUrl}sw.js")?.let {
            val worker = String(it.body, Charsets.UTF_8)
            Regex("url\\s*:\\s*[\"']([^\"']+)[\"']")
                .findAll(worker).forEach { found ->
                    runCatching {
                        val url = URL(URL(gameUrl), found.groupValues[1]).toString()
                        queue.add(url.substringBefore('#'))
                    }
                }
            queue.add("${gameUrl}sw.js")
            Regex("[\"'](\\./workbox-[^\"']+\\.js)[\"']")
                .findAll(worker).forEach { found ->
                    runCatching { queue.add(URL(URL(gameUrl), found.groupValues[1]).toString()) }
                }
        }
        fetchResource(gameUrl)?.let { page ->
            queue.addAll(
                extractReferences(String(page.body, Charsets.UTF_8), gameUrl, "html")
            )
        }
    } else {
        queue.add("$root${game.remotePath}")
        queue.add("$root/jeu/_shared/shell.css")
        queue.add("$root/jeu/_shared/shell.js")
        queue.add("$root/jeu/_shared/i18n.js")
    }
    // One translation file per supported language.
    supportedLanguages.forEach { language -> queue.add("$root/$relative/i18n/$language.json") }
    if (game.pack != "pwa") {
        listOf(
            "style.css", "script.js", "engine.js", "i18n.js", "auth.js", "dict.js",
            "definitions.js", "tutorial.js", "online.js", "challenges.js", "boardZoom.js",
        ).forEach { queue.add("$root/$relative/$it") }
    }
    // Scrabble also needs its dictionary files, which nothing references statically.
    if (game.id == "scrabble") DICT_FILES.forEach { queue.add("$root/$relative/$it") }

    var files = 0
    var bytes = 0L
    // Limits are checked before each fetch, so the last file may take the total past the byte cap.
    while (queue.isNotEmpty() && files < MAX_MIRROR_FILES && bytes < MAX_MIRROR_BYTES) {
        val url = queue.first().also { queue.remove(it) }
        if (!visited.add(url) || !isPortalHost(url)) continue
        // URL path to mirror path: ".../jeu/a/" gives "jeu/a/index.html".
        var local = runCatching {
            val parsed = URL(url).path
            (if (parsed.endsWith("/")) "${parsed}index.html" else parsed).trimStart('/')
        }.getOrNull() ?: continue
        val fetched = fetchResource(url) ?: continue
        val extension = local.substringAfterLast('.', "").lowercase()
        // A non-HTML path that returns HTML, such as a fallback page served for a missing
        // script.js, is skipped rather than saved under the script's name.
        val mislabelledHtml = extension != "html" && extension != "htm" && extension.isNotEmpty() && run {
            if (fetched.contentType.contains("text/html")) true else {
                val prefix = String(fetched.body.copyOf(minOf(64, fetched.body.size)), Charsets.UTF_8).lowercase()
                prefix.contains("<!doctype html") || prefix.contains("<html")
            }
        }
        if (mislabelledHtml) continue
        val isHtml = local.endsWith(".html") || local.endsWith(".htm") || fetched.contentType.contains("text/html")
        val isText = isHtml || extension == "js" || extension == "mjs" || extension == "css"
        if (isText) {
            val text = String(fetched.body, Charsets.UTF_8)
            val type = if (isHtml) "html" else if (extension == "css") "css" else "js"
            // ".../jeu/a/script.js" gives ".../jeu/a/", the base for its relative references.
            val sourceDirectory = if (url.endsWith("/")) url else "${url.substringBeforeLast('/')}/"
            extractReferences(text, sourceDirectory, type).forEach { if (it !in visited) queue.add(it) }
        }
        val body = if (isHtml) {
            // HTML served at an extensionless path such as "jeu/a" is stored as
            // "jeu/a/index.html".
            if (!local.endsWith(".html") && !local.endsWith(".htm")) local = "${local.trimEnd('/')}/index.html"
            // "jeu/a/index.html" gives "jeu/a".
            val pageDirectory = local.removeSuffix("/index.html").removeSuffix("index.html").trim('/')
            rewriteHtml(String(fetched.body, Charsets.UTF_8), pageDirectory, null, false).toByteArray(Charsets.UTF_8)
        } else {
            fetched.body
        }
        val output = resolveFile(local) ?: continue
        output.parentFile?.mkdirs()
        output.writeBytes(body)
        files += 1
        bytes += body.size
    }
    val index = resolveFile("$relative/index.html")
    // Without the entry page the download counts as failed and the manifest is not touched.
    if (index == null || !index.exists()) throw IllegalStateException("Pack incomplet pour ${game.name}")
    val now = System.currentTimeMillis()
    val previous = loadManifest().optJSONObject("games")?.optJSONObject(game.id)
    return JSONObject()
        .put("id", game.id).put("sourceUrl", game.url).put("localRoot", relative)
        .put("installedAt", previous?.optLong("installedAt") ?: now).put("updatedAt", now)
        .put("bytes", bytes).put("fileCount", files)
        .put("fingerprint", computeFingerprint(game) ?: JSONObject.NULL)
}

fun needsUpdate(id: String): Boolean {
    val game = GameCatalog.findGame(id) ?: return false
    // Unknown or not-installed games never report an update.
    if (!getStatus(id).installed) return false
    // Sans empreinte réseau exploitable, le miroir installé est considéré à jour.
    val current = computeFingerprint(game) ?: return false
    val stored = loadManifest().optJSONObject("games")
        ?.optJSONObject(id)?.optString("fingerprint").orEmpty()
    // An installed game with no stored fingerprint is treated as outdated.
    if (stored.isEmpty()) return true
    return current != stored
}

companion object {

/** Root of the games portal; the system property baobab.gamesPortalUrl points it elsewhere. */
fun portalRoot(): String = System.getProperty("baobab.gamesPortalUrl", "https://portal.example")

/**
 * The extension must end the string or be followed by a query.
 */
private val ASSET_REGEX = Regex("\\.(?:js|mjs|cjs|css|json|txt|wasm|mp3|wav|ogg|png|svg|jpg|jpeg|webp|gif|ico|woff2?|ttf|otf|webmanifest|map)(?:$|\\?)", RegexOption.IGNORE_CASE)

/** Fichiers de dictionnaire du Scrabble. */
private val DICT_FILES = listOf(
    "dict/dict-meta.json", "dict/fr.txt", "dict/fr-infl.txt", "dict/de.txt", "dict/es.txt", "dict/en.txt",
)

private const val MAX_MIRROR_FILES = 400
/**
 * 80 MiB, i.e. 83,886,080 bytes.
 */
private const val MAX_MIRROR_BYTES = 80L * 1024 * 1024

}

}

/** Named-argument form of the Java OfflineGameStatus constructor. */
private fun OfflineGameStatus(
    gameId: String,
    installed: Boolean,
    downloading: Boolean = false,
    byteCount: Long = 0L,
    fileCount: Int = 0,
    updatedAt: Long = 0L,
    playUrl: String? = null,
    error: String? = null,
    unused: Unit = Unit,
): OfflineGameStatus = OfflineGameStatusNew(gameId, installed, downloading, byteCount, fileCount, updatedAt, playUrl, error)

/**
 * Refers to the class by another name, so the factory above calls the real constructor instead of
 * resolving to itself.
 */
private typealias OfflineGameStatusNew = app.ui.OfflineGameStatus

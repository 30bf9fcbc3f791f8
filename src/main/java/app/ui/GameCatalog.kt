package app.ui;

object GameCatalog {
  /**
   * Exposed to Java as a static field. Every id here is distinct and has no slash, so findGame's
   * first match is the only one. Only ludo has false in the sixth argument and "pwa" last; every
   * other entry has true and "static".
   */
  @JvmField
  val GAMES: List<CowryGame> = listOf(
    CowryGame("ludo", "COWRY-LUDO", "Ludo en ligne — salles, cauries, tournois",
      "https://games.example/cowry-ludo/", "/cowry-ludo/", false, "#B45309", "pwa"),
    CowryGame("tictactoe", "Tic Tac Toe", "3×3 ou Mort 7×7 — IA ou en ligne",
      "https://games.example/jeu/tictactoe/", "/jeu/tictactoe/", true, "#2563EB", "static"),
    CowryGame("ongola", "Le Damier d\u2019Ongola", "Dames \u2014 solo ou en ligne",
      "https://games.example/jeu/damier/", "/jeu/damier/", true, "#15803D", "static"),
    CowryGame("echecs-garoua", "\u00c9checs de Garoua", "Le jeu d\u2019\u00e9checs de Studio Exemple \u2014 IA ou \u00e0 deux",
      "https://games.example/jeu/echecs-garoua/", "/jeu/echecs-garoua/", true, "#6B3A2A", "static"),
    CowryGame("songo", "Songo Ultime", "Thèmes, tutoriel, IA",
      "https://games.example/jeu/songo/", "/jeu/songo/", true, "#0F766E", "static"),
    CowryGame("yote", "Yoté", "Prises en sautant",
      "https://games.example/jeu/yote/", "/jeu/yote/", true, "#1D4ED8", "static"),
    CowryGame("awale", "Awale", "Semez et capturez les cauris",
      "https://games.example/jeu/awale/", "/jeu/awale/", true, "#A16207", "static"),
    CowryGame("sudoku", "Sudoku", "9×9 — facile à difficile",
      "https://games.example/jeu/sudoku/", "/jeu/sudoku/", true, "#0E7490", "static"),
    CowryGame("demineur", "Démineur", "Évitez les mines",
      "https://games.example/jeu/demineur/", "/jeu/demineur/", true, "#6B7280", "static"),
    CowryGame("solitaire", "Solitaire", "Klondike — pioche 1 ou 3",
      "https://games.example/jeu/solitaire/", "/jeu/solitaire/", true, "#7C3AED", "static"),
    CowryGame("puissance4", "Puissance 4", "IA, 2 joueurs ou online",
      "https://games.example/jeu/puissance4/", "/jeu/puissance4/", true, "#DC2626", "static"),
    CowryGame("2048", "2048 Cowry", "Fusionnez jusqu’à 2048",
      "https://games.example/jeu/2048/", "/jeu/2048/", true, "#EA580C", "static"),
    CowryGame("uno", "Uno Cowry", "Couleurs & actions vs IA",
      "https://games.example/jeu/uno/", "/jeu/uno/", true, "#E11D48", "static"),
    CowryGame("scrabble", "Scrabble Cowry", "Dictionnaires FR/DE/ES vs IA",
      "https://games.example/jeu/scrabble/", "/jeu/scrabble/", true, "#166534", "static"),
    CowryGame("tetrix-ewodi", "TETRIX EWODI", "Blocs semi-3D sur l\u2019eau \u2014 archipel Ewodi, Cameroun",
      "https://games.example/jeu/tetrix-ewodi/", "/jeu/tetrix-ewodi/", true, "#2EB8C8", "static"),
    CowryGame("moundang-ballers", "Moundang Ballers", "L\u2019\u00e9l\u00e9phant vise, les billes s\u2019encha\u00eenent \u2014 100 \u00e9tapes",
      "https://games.example/jeu/moundang-ballers/", "/jeu/moundang-ballers/", true, "#5C2E14", "static"),
  )

  /**
   * Exact, case-sensitive match on id; for example findGame("Sudoku") returns null.
   */
  @JvmStatic
  fun findGame(id: String): CowryGame? = GAMES.find { it.id == id }

  @JvmStatic
  fun isLocalUrl(url: String): Boolean =
    url.startsWith("https://appassets.androidplatform.net/offline/") ||
      url.startsWith("http://127.0.0.1:") ||
      url.startsWith("http://localhost:")

  /**
   * Strips leading and trailing slashes, e.g. "/jeu/sudoku/" becomes "jeu/sudoku"; an empty or
   * slash-only remotePath falls back to the game id.
   */
  @JvmStatic
  fun pathSlug(game: CowryGame): String =
    game.remotePath.trim('/').ifEmpty { game.id }

  /** True for an internal route of a known game: baobab://jeux/<id> or baobab://game/<id>. */
  @JvmStatic
  fun isKnownRoute(url: String): Boolean {
    val rest = when {
      url.startsWith("baobab://jeux/") -> url.removePrefix("baobab://jeux/")
      url.startsWith("baobab://game/") -> url.removePrefix("baobab://game/")
      else -> return false
    }
    // Cutting at the first '?' and then '#', then trimming slashes, turns the example into
    // "sudoku", which matches. A nested rest such as "jeu/sudoku" never matches, since no id
    // contains a slash.
    return findGame(rest.substringBefore('?').substringBefore('#').trim('/')) != null
  }
}

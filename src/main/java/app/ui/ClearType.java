/*
 * Four data categories; ordinal order follows the declarations, HISTORY first.
 */
package app.ui;

/**
 * The kinds of browsing data the clear-data dialog can remove, in the order the dialog lists them.
 */
public enum ClearType {
    HISTORY,
    COOKIES,
    CACHE,
    SITE_DATA
}

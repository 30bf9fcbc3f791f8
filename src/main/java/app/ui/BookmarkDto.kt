/*
 * Immutable bookmark record: id, title and url, compared by value.
 */
package app.ui;

data class BookmarkDto(val id: String, val title: String, val url: String)

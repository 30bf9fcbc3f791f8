// Stands in for the unidentified library entry type StateHolder kind 8 holds; no member is called.
package app.state;

public interface SourceEntry {
}

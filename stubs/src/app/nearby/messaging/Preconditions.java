// Stands in for Guava's Preconditions (the copy shaded into Play services; Guava is not served): the index
// checks ImmutableSubList calls, handed on to java.util.Objects.
package app.nearby.messaging;

import java.util.Objects;

public final class Preconditions {
    private Preconditions() {
    }

    public static int checkElementIndex(int index, int size) {
        return Objects.checkIndex(index, size);
    }

    public static void checkPositionIndexes(int start, int end, int size) {
        Objects.checkFromToIndex(start, end, size);
    }
}

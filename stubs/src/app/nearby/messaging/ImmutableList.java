// Stand-in for Guava's ImmutableList (the copy shaded into Play services; Guava is not served): only the members
// ImmutableSubList overrides or calls.
package app.nearby.messaging;

import java.util.AbstractList;

public abstract class ImmutableList extends AbstractList<Object> {
    public Object[] internalArray() {
        return null;
    }

    public int internalArrayStart() {
        throw new UnsupportedOperationException();
    }

    public int internalArrayEnd() {
        throw new UnsupportedOperationException();
    }

    @Override
    public abstract ImmutableList subList(int fromIndex, int toIndex);

    public abstract boolean isPartialView();
}

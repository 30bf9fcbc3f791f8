/*
 * Presents a read-only window of length elements of another ImmutableList, starting at offset
 * within it. It holds no elements of its own: reads go to source with offset added, and the
 * backing array bounds are the source's start shifted by offset. Taking a sublist builds it on
 * source directly, so views never nest more than one level deep.
 */
package app.nearby.messaging;

public final class ImmutableSubList extends ImmutableList {
    public final transient int length;
    public final transient int offset;
    public final ImmutableList source;

    public ImmutableSubList(ImmutableList source, int offset, int length) {
        this.source = source;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public final Object[] internalArray() {
        return this.source.internalArray();
    }

    @Override
    public final int internalArrayStart() {
        return this.source.internalArrayStart() + this.offset;
    }

    @Override
    public final int internalArrayEnd() {
        return this.source.internalArrayStart() + this.offset + this.length;
    }

    @Override
    public final Object get(int index) {
        // Bounds are checked against length, not the source size; for example, with offset 3 and
        // length 2, index 1 reads source index 4, and index 2 throws.
        Preconditions.checkElementIndex(index, this.length);
        return this.source.get(index + this.offset);
    }

    @Override
    public final int size() {
        return this.length;
    }

    @Override
    public final ImmutableList subList(int fromIndex, int toIndex) {
        Preconditions.checkPositionIndexes(fromIndex, toIndex, this.length);
        // Re-bases the range onto source: with offset 3, subList(1, 2) becomes source.subList(4,
        // 5).
        return this.source.subList(fromIndex + this.offset, toIndex + this.offset);
    }

    @Override
    public final boolean isPartialView() {
        // Always true, because the elements live in the source's array.
        return true;
    }
}

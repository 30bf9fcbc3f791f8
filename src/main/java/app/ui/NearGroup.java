/*
 * Represents a named group of member ids with its creator and creation time, compared and hashed
 * on all five fields.
 */
package app.ui;

import java.util.List;
import java.util.Objects;
import kotlin.jvm.internal.Intrinsics;

final public class NearGroup {
    public final String id;
    public final String name;
    public final List<String> memberIds;
    public final String createdBy;
    public final long createdAt;

    public NearGroup(String id, String name, List<String> memberIds, String createdBy, long createdAt) {
        Intrinsics.checkNotNullParameter(id, "id");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(memberIds, "memberIds");
        Intrinsics.checkNotNullParameter(createdBy, "createdBy");
        this.id = id;
        this.name = name;
        // The list is stored as passed, so later changes the caller makes to it show through this
        // group and change its equality and hash.
        this.memberIds = memberIds;
        this.createdBy = createdBy;
        this.createdAt = createdAt;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof NearGroup)) return false;
        NearGroup otherGroup = (NearGroup) other;
        if (!Intrinsics.areEqual(this.id, otherGroup.id)) return false;
        if (!Intrinsics.areEqual(this.name, otherGroup.name)) return false;
        // List equality is order-sensitive and counts duplicates, so the same members in another
        // order make two groups unequal.
        if (!Intrinsics.areEqual(this.memberIds, otherGroup.memberIds)) return false;
        if (!Intrinsics.areEqual(this.createdBy, otherGroup.createdBy)) return false;
        return this.createdAt == otherGroup.createdAt;
    }

    @Override
    public int hashCode() {
        // Fields enter the hash in the same order equals checks them, and each earlier total is
        // multiplied by 31.
        int result = (this.id.hashCode() * 31 + Objects.hashCode(this.name)) * 31;
        result = (this.memberIds.hashCode() + result) * 31;
        result = (result + Objects.hashCode(this.createdBy)) * 31;
        return Long.hashCode(this.createdAt) + result;
    }
    @Override
    public String toString() {
        return "NearGroup(id=" + this.id + ", name=" + this.name + ", memberIds=" + this.memberIds + ", createdBy=" + this.createdBy + ", createdAt=" + this.createdAt + ')';
    }
}

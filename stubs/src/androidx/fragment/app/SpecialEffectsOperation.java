// Stands in for fragment's internal SpecialEffectsController.Operation, a type StateHolder kind 6 holds.
package androidx.fragment.app;

public class SpecialEffectsOperation {
}

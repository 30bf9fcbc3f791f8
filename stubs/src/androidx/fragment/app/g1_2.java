// Stands in for fragment's internal SpecialEffectsController.Operation (R8 name g1_2), a type StateHolder kind 6 holds.
package androidx.fragment.app;

public class g1_2 {
}

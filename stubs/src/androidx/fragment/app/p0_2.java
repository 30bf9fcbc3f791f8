// Stands in for fragment's non-public FragmentManagerViewModel factory (R8 name p0_2): a ViewModelProvider.Factory.
package androidx.fragment.app;

import androidx.lifecycle.ViewModelProvider;

public class p0_2 implements ViewModelProvider.Factory {
}

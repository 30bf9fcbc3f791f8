// Stands in for fragment's non-public FragmentManagerViewModel factory: a ViewModelProvider.Factory.
package androidx.fragment.app;

import androidx.lifecycle.ViewModelProvider;

public class FragmentManagerViewModelFactory implements ViewModelProvider.Factory {
}

package app.promos.fragments;

import androidx.fragment.app.Fragment;

/**
 * Base class for common functionality for the Fragments of this app
 */
public class BaseFragment extends Fragment {

    /**
     * Hook for subclasses; does nothing by default.
     */
    public void onPrepareContent() {
    }

    /**
     * Hook for subclasses; does nothing by default.
     */
    public void onReleaseContent() {
    }
}

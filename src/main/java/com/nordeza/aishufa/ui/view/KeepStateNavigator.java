package com.nordeza.aishufa.ui.view;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.navigation.NavBackStackEntry;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigator;
import androidx.navigation.fragment.FragmentNavigator;

import java.util.List;

/**
 * A fragment navigator that keeps every destination's fragment: going to a destination detaches
 * the one shown and attaches the destination's fragment if it exists, so it comes back as it was
 * left. Graph destinations use it through the &lt;keep_state_fragment&gt; tag.
 */
@Navigator.Name("keep_state_fragment")
public class KeepStateNavigator extends FragmentNavigator {

    private final Context context;
    private final FragmentManager manager;
    private final int containerId;

    public KeepStateNavigator(@NonNull Context context, @NonNull FragmentManager manager, int containerId) {
        super(context, manager, containerId);
        this.context = context;
        this.manager = manager;
        this.containerId = containerId;
    }

    @Override
    public void navigate(@NonNull List<NavBackStackEntry> entries, @Nullable NavOptions navOptions, @Nullable Navigator.Extras navigatorExtras) {
        for (NavBackStackEntry entry : entries) {
            Destination destination = (Destination) entry.getDestination();
            // One fragment per destination, found again by its tag.
            String tag = String.valueOf(destination.getId());
            FragmentTransaction transaction = manager.beginTransaction();
            Fragment current = manager.getPrimaryNavigationFragment();
            if (current != null) {
                transaction.detach(current);
            }
            Fragment fragment = manager.findFragmentByTag(tag);
            if (fragment == null) {
                fragment = manager.getFragmentFactory().instantiate(context.getClassLoader(), destination.getClassName());
                fragment.setArguments(entry.getArguments());
                transaction.add(containerId, fragment, tag);
            } else {
                transaction.attach(fragment);
            }
            transaction.setPrimaryNavigationFragment(fragment);
            transaction.setReorderingAllowed(true);
            transaction.commitNow();
            getState().push(entry);
        }
    }
}

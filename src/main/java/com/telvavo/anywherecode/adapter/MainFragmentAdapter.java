/*
 * Supplies the three pages of a ViewPager2: position 0 is ProjectFragment, 1 is FeedFragment and 2
 * is UserFragment. Each fragment is created on the first request for its position and kept in a
 * map, so later requests for that position return the same instance.
 */
package com.telvavo.anywherecode.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.telvavo.anywherecode.fragments.ProjectFragment;
import com.telvavo.anywherecode.modules.feed.fragments.FeedFragment;
import com.telvavo.anywherecode.modules.user.fragments.UserFragment;

import java.util.HashMap;

public class MainFragmentAdapter extends FragmentStateAdapter {

    /**
     * Page count returned by getItemCount. The switch in createFragment needs a case for every
     * position below this value, because a position with no case is never put in the map and get
     * then returns null.
     */
    final int MAX = 3;

    private HashMap<Integer, Fragment> fragmentHashMap;

    public MainFragmentAdapter(@NonNull Fragment fragment) {
        super(fragment);
        fragmentHashMap = new HashMap<>();
    }

    public MainFragmentAdapter(@NonNull FragmentActivity fragmentActivity) {
        super(fragmentActivity);
        fragmentHashMap = new HashMap<>();
    }

    public MainFragmentAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
        fragmentHashMap = new HashMap<>();
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        if(!fragmentHashMap.containsKey(position)) {
            switch (position){
                case 0:
                    fragmentHashMap.put(position, new ProjectFragment());
                    break;

                case 1:
                    fragmentHashMap.put(position, new FeedFragment());
                    break;

                case 2:
                    fragmentHashMap.put(position, new UserFragment());
                    break;
            }
        }

        return fragmentHashMap.get(position);
    }

    @Override
    public int getItemCount() {
        return MAX;
    }
}

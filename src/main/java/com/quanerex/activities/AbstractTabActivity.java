/*
 * Builds action-bar tabs that each show one fragment. addTab attaches a FragmentListener to each
 * tab. That listener finds the tab's fragment by tag or creates one, and commits it hidden
 * straight away. The action bar's select and unselect callbacks then show or hide it inside the
 * transaction the action bar supplies. Fragments that implement TabActivityListener are told
 * before each show or hide.
 */
package com.quanerex.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

public abstract class AbstractTabActivity extends AbstractActivity {

    /**
     * Añade un tab al tab holder.
     *
     * @param clz
     *         El fragment clase que el tab va a mostrar.
     * @param lbl
     *         El label del tab
     */
    protected void addTab(Class<? extends Fragment> clz, String lbl) {
        ActionBar.Tab tab = getSupportActionBar().newTab();
        // The label is also passed as the fragment tag, so two tabs with the same label would
        // resolve to the same fragment.
        tab.setText(lbl);
        tab.setTabListener(new FragmentListener(this, lbl, clz));
        getSupportActionBar().addTab(tab);
    }

    /**
     * Muestra u oculta el fragment de cada tab.
     */
    protected final class FragmentListener implements ActionBar.TabListener {

        private final String mTag;
        private final Class<? extends Fragment> mClass;
        private final ActionBarActivity mActivity;

        private Fragment mFragment;

        public FragmentListener(ActionBarActivity activity, String tag, Class<? extends Fragment> clz) {
            mActivity = activity;
            mTag = tag;
            mClass = clz;

            // Looking up by tag first lets a fragment kept by setRetainInstance(true) across a
            // configuration change be reused instead of being added a second time.
            mFragment = mActivity.getSupportFragmentManager().findFragmentByTag(mTag);
            // Check to see if we already have a fragment for this tab, probably from a
            // previously created view, and if not, create it.
            boolean isNewFragment = mFragment == null;
            if (isNewFragment) {
                mFragment = Fragment.instantiate(mActivity, mClass.getName(), null);
                mFragment.setHasOptionsMenu(true);
                mFragment.setRetainInstance(true);
            }

            // A found fragment is already in the manager and is only hidden, while a new one must
            // be added before it can be hidden; every tab therefore starts hidden until the action
            // bar selects it.
            FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();

            if (isNewFragment) {
                ft.add(getContainerId(), mFragment, mTag);
            }

            ft.hide(mFragment);
            ft.commit();
        }

        /**
         * The action bar commits ft after this callback returns, so the listener only records add
         * or show on it and never calls commit itself.
         */
        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            if (mFragment == null) {
                mFragment = Fragment.instantiate(mActivity, mClass.getName(), null);
                ft.add(getContainerId(), mFragment, mTag);
            } else {
                if (mFragment instanceof TabActivityListener) {
                    ((TabActivityListener) mFragment).onTabSelected();
                }
                ft.show(mFragment);
            }

        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            // Unselecting hides the fragment instead of removing it, so the fragment and its views
            // stay in the manager between tab switches.
            if (mFragment != null) {
                if (mFragment instanceof TabActivityListener) {
                    ((TabActivityListener) mFragment).onTabUnselected();
                }
                ft.hide(mFragment);
            }
        }

        /**
         * Reselecting a tab leaves its fragment as it is.
         */
        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }

    }
}

/*
 * Builds a grid fragment through create(), which fixes appType at 1 and stores the caller's click
 * listener.
 */
package com.tallatix.apps;

public class SystemAppsGridFragment extends AbstractAppGridFragment {

    public static SystemAppsGridFragment create(OnAppClickListener itemListener) {
        SystemAppsGridFragment fragment = new SystemAppsGridFragment();
        fragment.appType = 1;
        fragment.setItemListener(itemListener);
        return fragment;
    }

}

package com.tallatix.apps;

public class DefaultTypeSetting extends AbstractAppGridFragment {

    /**
     * Builds the fragment with type 1 and the given item click listener.
     */
    public static DefaultTypeSetting create(OnAppClickListener itemListener) {
        DefaultTypeSetting fragment = new DefaultTypeSetting();
        fragment.appType = 1;
        fragment.setItemListener(itemListener);
        return fragment;
    }

}

/*
 * Factory for the app grid with appType 0; it attaches the given tap listener before the fragment
 * is added anywhere.
 */
package com.tallatix.apps;

public class UserAppsGridFragment extends AbstractAppGridFragment {

	public static UserAppsGridFragment create(OnAppClickListener itemListener) {
		UserAppsGridFragment frag = new UserAppsGridFragment();
		
		// Apply list type
		frag.appType = 0;
		
		// Set list listener
		frag.setItemListener(itemListener);
		
		return frag;
	}
}

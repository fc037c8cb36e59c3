/*
 * Factory for the app grid with appType 2; it attaches the given tap listener before the fragment
 * is added anywhere.
 */
package com.tallatix.apps;

public class AllAppsGridFragment extends AbstractAppGridFragment {

	public static AllAppsGridFragment create(OnAppClickListener itemListener) {
		AllAppsGridFragment frag = new AllAppsGridFragment();
		
		// Apply list type
		frag.appType = 2;
		
		// Set list listener
		frag.setItemListener(itemListener);
		
		return frag;
	}
}

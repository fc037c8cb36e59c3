/*
 * Shows a grid of StartApp native ads on the recommended-apps screen. onCreateView builds the grid
 * and its adapter over the shared nativeAds list, then requests up to 50 ads. When they arrive,
 * ads outside the "Personalization" category are appended to nativeAds, an impression is sent for
 * each one, and the adapter is told to redraw. Tapping a cell reports a click for the ad at that
 * position. If loading fails, the hosting activity is finished and an error toast is shown.
 */
package com.tallatix.ads;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallatix.AppInfo;
import com.tallatix.R;
import com.tallatix.util.ImageLoaderConfig;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.nativead.NativeAdDetails;
import com.startapp.android.publish.nativead.NativeAdPreferences;
import com.startapp.android.publish.nativead.StartAppNativeAd;

import java.util.ArrayList;
import java.util.Iterator;

public class AppWallFragment extends Fragment {

	/**
	 * Filled only in onReceiveAd; the adapter and the click listener both index into it directly,
	 * so grid cell n shows and clicks element n.
	 */
	private ArrayList<NativeAdDetails> nativeAds = new ArrayList<NativeAdDetails>();
	private GridView appGrid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set up here so that ImageLoader.getInstance() is configured before getView first calls
		// displayImage.
		ImageLoaderConfig.initImageLoader(getActivity());
		getActivity().setTitle(getString(R.string.drawer_moreapps));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_app_wall, null);
		appGrid = (GridView) view.findViewById(android.R.id.list);
		appGrid.setAdapter(new AppWallAdapter());
		
		AdapterView.OnItemClickListener listItemListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// This grid has no header views, so the click position is used directly as the
				// list index.
				nativeAds.get(position).sendClick(getActivity());
			}
		};		
		appGrid.setOnItemClickListener(listItemListener);

		setHasOptionsMenu(true);
		
		// Create a StartApp nativeAd
		final StartAppNativeAd nativeAd = new StartAppNativeAd(getActivity());
		
		// Setup native ad preferences
		NativeAdPreferences nativeAdPrefs = new NativeAdPreferences();
		// Asks for up to 50 ads in one load. The category exclusion is checked again in
		// onReceiveAd, so an ad that still arrives tagged "Personalization" is dropped on the
		// device.
		nativeAdPrefs.setAdsNumber(50);
		nativeAdPrefs.setTestMode(false);
		nativeAdPrefs.addCategoryExclude("Personalization");

		// Add user location if the user has approved to it
		if (AppInfo.hasCoarseLocationPermission(getActivity())) {
			LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
			// Only the last GPS fix is read. If there is none, the request goes out without
			// coordinates.
			Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location != null) {
				nativeAdPrefs.setLatitude(location.getLatitude());
				nativeAdPrefs.setLongitude(location.getLongitude());
			}	
		}
		
		// Load ad info
		nativeAd.loadAd(nativeAdPrefs, new AdEventListener() {

			@Override
			public void onReceiveAd(Ad ad) {
				
				// Hide progress
				view.findViewById(R.id.fragment_progress_container).setVisibility(View.GONE);
				
				// Add ad info to the array list
				for (NativeAdDetails nativeAd: nativeAd.getNativeAds()) {
					if (!nativeAd.getCategory().equals("Personalization")) 
						// Exclude personalization apps
						nativeAds.add(nativeAd);
				}
				
				// Send impressions
				Iterator<NativeAdDetails> i = nativeAds.iterator();
				while(i.hasNext()) {
					NativeAdDetails nativeAd = i.next();
					// Each kept ad gets one impression, sent once when the batch loads rather than
					// when its cell scrolls into view.
					nativeAd.sendImpression(getActivity());
				}
				
				// Refresh grid
				((AppWallAdapter) appGrid.getAdapter()).notifyDataSetChanged();
			}

			@Override
			public void onFailedToReceiveAd(Ad ad) {
				// Display Toast on errors
				if (getActivity() != null) {
					getActivity().finish();
					Toast.makeText(getActivity(), getString(R.string.recommended_apps_error), Toast.LENGTH_LONG).show();
				}
			}
			
		});
		
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	private class AppWallAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return nativeAds.size();
		}

		@Override
		public Object getItem(int position) {
			return nativeAds.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			convertView = LayoutInflater.from(getActivity()).inflate(R.layout.view_app_wall_item_grid, null);

			NativeAdDetails ad = nativeAds.get(pos);
			ImageView image = (ImageView) convertView.findViewById(R.id.banner_picture);
			ImageLoader.getInstance().displayImage(ad.getImageUrl(), image);
			
			TextView title = (TextView) convertView.findViewById(R.id.banner_title);
			title.setText(ad.getTitle());

			// A rating of 0 is treated as no rating. The bar is set INVISIBLE rather than GONE, so
			// it keeps its space in the cell layout.
			if (ad.getRating() == 0) {
				convertView.findViewById(R.id.rating).setVisibility(View.INVISIBLE);
			} else {
				((RatingBar) convertView.findViewById(R.id.rating)).setRating(ad.getRating());
				convertView.findViewById(R.id.rating).setVisibility(View.VISIBLE);
			}

			return convertView;
		}
	}
}

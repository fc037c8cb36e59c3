package com.tallatix.info;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallatix.LayoutIds;
import com.tallatix.StringIds;
import com.tallatix.ViewIds;
import com.viewpagerindicator.CirclePageIndicator;

public class SexyTutorialActivity extends Activity {

	private ViewPager pager;
	private CirclePageIndicator pageIndicator;
	static int pageCount = 4;
	ImageView slideOneImage;
	ImageView slideTwoImage;
	ImageView slideThreeImage;
	ImageView slideFourImage;
	ImageView slideFiveImage;
	TextView titleText;
	TextView descriptionText;
	Button button;
	ImageView logoImage;
	Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.sexyTutorial);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			pageCount = 3;

		context = getApplicationContext();

		pager = (ViewPager) findViewById(ViewIds.tutorialPager);
		pageIndicator = (CirclePageIndicator) findViewById(ViewIds.tutorialIndicator);
		slideOneImage = (ImageView) findViewById(ViewIds.slideOneImage);
		slideTwoImage = (ImageView) findViewById(ViewIds.slideTwoImage);
		slideThreeImage = (ImageView) findViewById(ViewIds.slideThreeImage);
		slideFourImage = (ImageView) findViewById(ViewIds.slideFourImage);
		slideFiveImage = (ImageView) findViewById(ViewIds.slideFiveImage);

		logoImage = (ImageView) findViewById(ViewIds.logoImage);
		button = (Button) findViewById(ViewIds.tutorialButton);
		titleText = (TextView) findViewById(ViewIds.titleText);
		descriptionText = (TextView) findViewById(ViewIds.descriptionText);
		
		//description format
		descriptionText.setText(getString(StringIds.appNameFormat, getApplicationInfo().loadLabel(getPackageManager())));

		button.setOnClickListener(new SexyTutorialButtonListener(this));
		pager.a(new SexyTutorialPageListener(this));

		pageIndicator.setViewPager(pager);
		pageIndicator.setOnPageChangeListener(new SexyTutorialIndicatorListener(this));
	}
}

package com.tallatix.util;

import android.content.Context;

import com.d.a.b.c_2;
import com.d.a.b.d_2;
import com.d.a.b.e_2;

public class ImageLoaderConfig {
	public static void initImageLoader(Context context) {

		// The options must be built first, because the configuration below takes them.
		c_2 options = new c_2.a_2()
		.a(true)
		.b(true)
		.a(new com.d.a.b.c.b(400))
		.a();
		
		e_2 config = new e_2.a_2(context)
		.a(options)
		.a();

		d_2.a().a(config);
	}
	
}

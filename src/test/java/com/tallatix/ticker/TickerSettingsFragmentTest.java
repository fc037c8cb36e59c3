package com.tallatix.ticker;

import com.tallatix.MainActivity;
import com.tallatix.NotificationItem;
import com.tallatix.R;
import com.tallatix.preference.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.tallatix.preference.CustomPreferencesTest.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class TickerSettingsFragmentTest {

    @Test
    public void colourAndSpeedAreStoredWhereTheTickerReadsThem() {
        MainActivity main = openSection(R.string.section_ticker);
        assertFalse(find(main, "pref_ticker_background").isEnabled());
        click(main, "pref_ticker_background_color_auto");
        assertTrue(find(main, "pref_ticker_background").isEnabled());
        click(main, "pref_ticker_background");
        type("#FF00AA00");
        assertEquals(0xFF00AA00, PreferenceHelper.getTickerBackgroundColor(main, new NotificationItem("com.example.app", null)));
        click(main, "pref_ticker_speed");
        choose(2);
        assertEquals("5000", PreferenceHelper.getPreferenceString(main, "pref_ticker_speed"));
    }
}

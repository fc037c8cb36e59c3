package com.tallatix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tallatix.apps.AppsPagerFragment;
import com.tallatix.billing.BillingHelper;
import com.tallatix.e.HistoryFragment;
import com.tallatix.notification.NotificationPreferencesFragment;
import com.tallatix.preference.PreferenceHelper;
import com.tallatix.sound.SoundSettingsFragment;
import com.tallatix.ticker.TickerSettingsFragment;
import com.tallatix.tutorial.WelcomeActivity;
import com.tallatix.view.RateDialogHelper;

/**
 * The launcher: a toolbar and a navigation drawer of the app's sections.
 */
public class MainActivity extends AppCompatActivity {

    /** The sections in drawer order; each fragment sets its own title and current section. */
    private static final String[] SECTIONS = {"apps", "notifications", "sound", "ticker", "history"};
    private static final int[] SECTION_TITLES = {R.string.section_apps, R.string.section_notifications,
            R.string.section_sound, R.string.section_ticker, R.string.section_history};

    private static MainActivity instance;

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;

    public static MainActivity getInstance() {
        return instance;
    }

    private static Fragment createSection(String section) {
        switch (section) {
            case "apps":
                return new AppsPagerFragment();
            case "notifications":
                return new NotificationPreferencesFragment();
            case "sound":
                return new SoundSettingsFragment();
            case "ticker":
                return new TickerSettingsFragment();
            default:
                return new HistoryFragment();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();

        String[] titles = new String[SECTIONS.length];
        for (int i = 0; i < titles.length; i++) titles[i] = getString(SECTION_TITLES[i]);
        drawerList = (ListView) findViewById(R.id.navigation_drawer);
        drawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_activated_1, titles));
        drawerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showSection(SECTIONS[position]);
                drawerLayout.closeDrawer(drawerList);
            }
        });

        startService(new Intent(this, BackgroundService.class));
        if (savedInstanceState == null) showSection(SECTIONS[0]);
        if (!PreferenceHelper.getRawBoolean(this, "flag_tutorial", false)) {
            startActivity(new Intent(this, WelcomeActivity.class));
        }
        if (!AppInfo.getPreferences(this).getBoolean("pref_flag_rate_dialog", false)) {
            RateDialogHelper.recordLaunch(this);
        }
    }

    private void showSection(String section) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, createSection(section)).commit();
        setCurrentSection(section);
    }

    /** Marks the section in the drawer; the section's fragment calls it when it shows. */
    public void setCurrentSection(String section) {
        for (int i = 0; i < SECTIONS.length; i++) {
            if (SECTIONS[i].equals(section)) drawerList.setItemChecked(i, true);
        }
    }

    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(drawerList);
    }

    public void startPurchase() {
        BillingHelper.purchase(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) instance = null;
    }

    /** Preference screens start their pickers from the activity: hand the result on to the fragment shown. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (fragment != null) fragment.onActivityResult(requestCode, resultCode, data);
    }
}

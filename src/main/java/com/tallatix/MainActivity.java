package com.tallatix;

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

import com.tallatix.billing.BillingHelper;

/**
 * The launcher: a toolbar and a navigation drawer of the app's sections.
 */
public class MainActivity extends AppCompatActivity {

    /** The sections in drawer order; each fragment sets its own title and current section. */
    private static final String[] SECTIONS = {};
    private static final int[] SECTION_TITLES = {};

    private static MainActivity instance;

    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;

    public static MainActivity getInstance() {
        return instance;
    }

    private static Fragment createSection(String section) {
        switch (section) {
            default:
                return null;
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

        if (savedInstanceState == null && SECTIONS.length > 0) showSection(SECTIONS[0]);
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
}

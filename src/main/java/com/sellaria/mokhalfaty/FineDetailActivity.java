package com.sellaria.mokhalfaty;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.Serializable;

/**
 * An activity representing a single Fine detail screen.
 */
public class FineDetailActivity extends AppCompatActivity {



    private Tracker mTracker;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView so that the content is laid out right-to-left from the start.
        forceRTLIfSupported();

        setContentView(R.layout.activity_fine_detail);
        Toolbar toolbar = findViewById(R.id.detail_toolbar);
        setSupportActionBar(toolbar);


        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Show the Up button in the action bar.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // savedInstanceState is non-null when there is fragment state
        // saved from previous configurations of this activity
        // (e.g. when rotating the screen from portrait to landscape).
        // In this case, the fragment will automatically be re-added
        // to its container so we don't need to manually add it.
        if (savedInstanceState == null) {
            // Create the detail fragment and add it to the activity
            // using a fragment transaction.
            Bundle arguments = new Bundle();
            String itemID = getIntent().getStringExtra(FineDetailFragment.ARG_ITEM_ID);
            // Both extras pass unchanged into the fragment arguments under the same keys.
            // FineDetailFragment shows nothing unless both are present.
            Serializable finesContent = getIntent().getSerializableExtra("FINES_CONTENT");

            arguments.putString(FineDetailFragment.ARG_ITEM_ID, itemID);
            arguments.putSerializable("FINES_CONTENT", finesContent);

            FineDetailFragment fragment = new FineDetailFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fine_detail_container, fragment)
                    .commit();
        }

        mAdView = findViewById(R.id.adView3);
        // The keywords are for ad targeting. Devices listed through addTestDevice receive test ads
        // instead of live ones.
        AdRequest adRequestTest = new AdRequest.Builder()
                .addKeyword("cars")
                .addKeyword("car")
                .addKeyword("automotive")
                .addKeyword("vehicles")
                .addKeyword("traffic fines")
                .addKeyword("traffic")
                .addKeyword("car traffic")
                .addKeyword("egypt traffic")
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("81A3074E455F545F50965545D444880B")
                .build();
        mAdView.loadAd(adRequestTest);
        // The cast requires the manifest's application class to be MokhalfatyApplication. mTracker
        // is set here, before onResume uses it.
        MokhalfatyApplication application = (MokhalfatyApplication) getApplication();
        mTracker = application.getDefaultTracker();

    }


    @Override
    protected void onResume() {
        super.onResume();
        mTracker.setScreenName("FineDetailActivity");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Layout direction exists only from API 17. Older devices keep their default direction.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void forceRTLIfSupported()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up finishes this activity instead of starting a parent, so it returns to whichever
        // screen opened it.
        if (id == android.R.id.home) {
            // This ID represents the Home or Up button.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

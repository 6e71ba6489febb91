/*
 * Hosts the parking screens. A bottom navigation bar swaps one of three fragment instances,
 * created once in onCreate, into R.id.main_user, and adjusts the toolbar title, the add-vehicle
 * button, the app bar and the status card for each. The field fragment holds the fragment last
 * chosen; activity and permission results are passed on to it only when it is the spot search
 * fragment. seeHistory opens the history tab filtered to one vehicle, and leaving the screen
 * starts HomeLander on a cleared task. The history tab is selected on start.
 */
package com.weldevik.speedid.speedParking;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.weldevik.speedid.HomeLander;
import com.weldevik.speedid.R;
import com.weldevik.speedid.speedParking.vehicle.VehicleModel;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationBarView;

public class MainUserActivity extends AppCompatActivity {

    private TextView toolbar_title;
    private BottomNavigationView navigation;
    private FragmentManager fragmentManager;
    private Fragment fragment;
    private SearchSpotFragment searchSpotFragment;
    private VehicleFragment vehicleFragment;
    private HistoryFragment historyFragment;

    private CardView cardStatus;
    private FloatingActionButton fab;

    private Toolbar toolbar;
    public static int REQ_CODE_BARCODESHOW = 221;



    public MainUserActivity() {
        Log.e("MainUserActivity", "MainUserActivity");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speedparking_main_user);

        cardStatus = findViewById(R.id.status);

        toolbar = findViewById(R.id.toolbar);
        toolbar_title = findViewById(R.id.toolbar_title);
        fab = findViewById(R.id.fab_add_vehicle);

        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar has just installed the
        // toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back_white_24));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pressing back button out of this page
                onBackPressed();
            }
        });

        //setup bottom navigation view - START -
        vehicleFragment = new VehicleFragment();
        // Each fragment is created once and reused on every tab switch, so HistoryFragment's
        // vehicle filter survives leaving and returning to its tab.
        historyFragment = new HistoryFragment();
        searchSpotFragment = new SearchSpotFragment();

        navigation = findViewById(R.id.navigation);
        // The listener uses fragmentManager, which is assigned only below. This works because the
        // listener first runs from the selection call after that assignment, so keep that order.
        navigation.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {

                // For an id matching none of the three branches, fragment keeps its previous value
                // and that fragment is committed again.
                if(item.getItemId() == R.id.navigation_vehicle) {
                    fragment = vehicleFragment;
                    toolbar_title.setText("My Vehicles");
                    fab.show();
                    ((AppBarLayout)toolbar.getParent()).setExpanded(true, true);
                } else if(item.getItemId() == R.id.navigation_history) {
                    fragment = historyFragment;
                    toolbar_title.setText("History");
                    fab.hide();
                    ((AppBarLayout)toolbar.getParent()).setExpanded(true, true);
                    // Hidden on the history and search tabs. The vehicle branch leaves its
                    // visibility alone, and nothing in this class shows it again.
                    cardStatus.setVisibility(View.GONE);
                } else if(item.getItemId() == R.id.navigation_search) {
                    fragment = searchSpotFragment;
                    toolbar_title.setText("Spots");
                    ((AppBarLayout)toolbar.getParent()).setExpanded(false, true);
                    fab.hide();
                    cardStatus.setVisibility(View.GONE);
                }
                // Each selection replaces the container's fragment, so the chosen fragment's view
                // is rebuilt; on the history tab, that means a fresh load.
                fragmentManager.beginTransaction().replace(R.id.main_user, fragment).commit();

                return true;
            }
        });
        // Assigned after the listener is set, but before the first selection below triggers it.
        fragmentManager = getSupportFragmentManager();
        //setup bottom navigation view - END -

        navigation.setSelectedItemId(R.id.navigation_history);
    }

    public void vehicleAction(VehicleModel vehicleModel){
        if (vehicleFragment != null){
            vehicleFragment.vehicleAction(vehicleModel);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // forward results to the spot search fragment
        if (fragment instanceof SearchSpotFragment){
            ((SearchSpotFragment) fragment).onActivityResult(resultCode, data, requestCode);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * When this switches tabs, commit() only schedules the replace. setId therefore still runs
     * before the history view is created, and its first request uses the given id.
     */
    public void seeHistory(String id, String nama) {
        navigation.setSelectedItemId(R.id.navigation_history);
        historyFragment.setId(id, nama);
    }

    private void pupUpLocationError() {
        Toast.makeText(this, "Location not enabled", Toast.LENGTH_SHORT).show();
    }

    private void backPage() {
        // Together, the flags clear the current task and start HomeLander as its new root.
        Intent intent = new Intent(this, HomeLander.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // HomeLander is started first, then the default back handling finishes this activity.
        backPage();
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to the fragment's own method, which takes the permissions first and
        // the request code second.
        if (fragment instanceof SearchSpotFragment){
            ((SearchSpotFragment) fragment).onRequestPermissionsResult(permissions, requestCode, grantResults);
        }
    }
}

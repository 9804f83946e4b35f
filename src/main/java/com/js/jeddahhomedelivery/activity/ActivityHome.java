/*
 * Hosts the bottom-navigation shell. The NavController in nav_host_fragment switches fragments,
 * and NavigationUI keeps the BottomNavigationView selection in step with it. A destination
 * listener hides the bar while checkoutFragment is shown and restores it for every other
 * destination.
 */
package com.js.jeddahhomedelivery.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.js.jeddahhomedelivery.R;

public class ActivityHome extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);
        final BottomNavigationView navView = findViewById(R.id.nav_view);

        NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);

        NavigationUI.setupWithNavController(navView, navController);
        navController.addOnDestinationChangedListener(new NavController.OnDestinationChangedListener() {
            @Override
            public void onDestinationChanged(NavController controller, NavDestination destination, Bundle arguments) {
                // Runs on every navigation, so leaving checkout by any route, back or a tab, makes
                // the bar visible again.
                if(destination.getId() == R.id.checkoutFragment){
                    navView.setVisibility(View.GONE);

                }else{
                    navView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

}

/*
 * Shows a vertical list of vehicles through VehicleListAdapter. onCreate wires the back button,
 * loads the stored login info, reads the "isAdvanced" intent flag and builds the API service, then
 * passes initItems a list with one freshly constructed VehicleModel. That single item is the only
 * row the adapter receives.
 */
package pro.elvilor.stayinandroid.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.kingfisher.easy_sharedpreference_library.SharedPreferencesManager;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

import pro.elvilor.stayinandroid.Adapters.VehicleListAdapter;
import pro.elvilor.stayinandroid.Models.NewApiModels.LoginResponse;
import pro.elvilor.stayinandroid.Models.VehicleModel;
import pro.elvilor.stayinandroid.R;
import pro.elvilor.stayinandroid.Utils.BaseActivity;
import pro.elvilor.stayinandroid.Utils.NewDoapAPI;
import pro.elvilor.stayinandroid.Utils.NewServiceGenerator;

public class DriverVehicleActivity extends BaseActivity {

    Toolbar mToolbar;
    RecyclerView mRecyclerViewVehicle;
    String vehicleMake, vehicleModel, vehicleYear, vehicleRegistration, token;
    Boolean isAdvancedVehicles;

    NewDoapAPI mDoapApi;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context with ViewPump lets its inflation interceptors act on every
        // view this activity inflates.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_driver);

        FloatingActionButton backFab = findViewById(R.id.vehicle_fab_back);
        backFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish() comes first, and overridePendingTransition then swaps the default exit
                // animation for fades.
                finish();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        // The shared-preferences library is initialised before getInstance() is used on the next
        // line.
        SharedPreferencesManager.init(this, true);
        LoginResponse user = SharedPreferencesManager.getInstance().getValue("userInfo", LoginResponse.class);


        VehicleModel vehicleModel = new VehicleModel();
        mRecyclerViewVehicle = findViewById(R.id.vehicleActivityRecyclerView);
        Intent i = getIntent();
        if (i != null) {
            // getBooleanExtra returns false when the extra is absent. If getIntent() returned
            // null, the Boolean field stays null instead.
            isAdvancedVehicles = i.getBooleanExtra("isAdvanced", false);
        }

        mDoapApi = NewServiceGenerator.createService(NewDoapAPI.class);

        // The list holds exactly one empty VehicleModel, so the adapter shows one row.
        List<VehicleModel> mVehicleList = new ArrayList<>();
        mVehicleList.add(vehicleModel);
        initItems(mVehicleList);

    }

    /**
     * Attaches a new adapter over the given list and a vertical LinearLayoutManager. The
     * RecyclerView lays out no rows until both are set.
     */
    private void initItems(List<VehicleModel> mVehicleList) {
        VehicleListAdapter vehicleListAdapter = new VehicleListAdapter(mVehicleList, this);
        mRecyclerViewVehicle.setAdapter(vehicleListAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerViewVehicle.setLayoutManager(linearLayoutManager);


    }
}

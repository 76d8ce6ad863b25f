/*
 * Carries the two booths, the full booth list and a level id from the intent into a
 * WayfindingMapFragment, using the fragment's own argument keys for the extras so both sides read
 * the same names. The booths travel as Serializable, and their map position provider is transient,
 * so it is not carried with them.
 */
package me.welretor.ui.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;

/**
 * Shows the route between two booths. The extras use the fragment's argument keys.
 */
public class WayfindingActivity extends BaseFragmentActivity {

    public static Intent createIntent(Context context, ExhibitorBooth fromBooth, ExhibitorBooth toBooth,
                                      ArrayList<ExhibitorBooth> allBooths, String levelId) {
        Intent intent = new Intent(context, WayfindingActivity.class);
        intent.putExtra(WayfindingMapFragment.FROM_BOOTH_KEY, fromBooth);
        intent.putExtra(WayfindingMapFragment.TO_BOOTH_KEY, toBooth);
        intent.putExtra(WayfindingMapFragment.ALL_BOOTHS_KEY, allBooths);
        intent.putExtra(WayfindingMapFragment.LEVEL_ID_KEY, levelId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a saved state, the fragment manager restores the fragment itself, so a new one is
        // added only on first creation; adding it again would put a second fragment in
        // root_container.
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            WayfindingMapFragment fragment = WayfindingMapFragment.createInstance(
                    (ExhibitorBooth) intent.getSerializableExtra(WayfindingMapFragment.FROM_BOOTH_KEY),
                    (ExhibitorBooth) intent.getSerializableExtra(WayfindingMapFragment.TO_BOOTH_KEY),
                    (ArrayList<ExhibitorBooth>) intent.getSerializableExtra(WayfindingMapFragment.ALL_BOOTHS_KEY),
                    intent.getStringExtra(WayfindingMapFragment.LEVEL_ID_KEY));
            getSupportFragmentManager().beginTransaction().add(R.id.root_container, fragment).commit();
        }
    }
}

/*
 * Shows the details of one stored measurement. createIntent packs the object id and the calling
 * activity class into the intent. onCreate reads the object's measurement type and installs the
 * matching details fragment in the container. The menu hands sharing to that fragment or navigates
 * back to the caller. The fragment field is set in both branches of onCreate, so the share item
 * reaches the fragment currently shown.
 */
package pl.zalravik.micmobile.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import io.realm.Realm;

import app.measure.details.MeasureBurnDetailsFragment;
import app.measure.details.MeasureDdDetailsFragment;
import app.measure.details.MeasureRcontDetailsFragment;
import app.measure.details.MeasureRisoDetailsFragment;
import app.measure.details.MeasureSvDetailsFragment;
import app.measure2.MeasureDetailsFragment;

import pl.zalravik.db.models.StructureObject;
import pl.zalravik.micmobile.R;

/**
 * Details of one tree measurement (a type 4 object). It hosts the details fragment of the
 * measurement's type; the menu shares the text report. Up returns to the calling screen.
 */
public class MeasDetailsActivity extends AppCompatActivity {

    private static final String EXTRA_NODE_ID = "nodeId";
    private static final String EXTRA_CALLER = "caller";

    private MeasureDetailsFragment fragment;

    /**
     * The caller travels as a Serializable extra (Class is Serializable); the Up handler reads it
     * back to build the intent that returns there.
     */
    public static Intent createIntent(Context context, String structureObjectId, Class<? extends Activity> caller) {
        Intent intent = new Intent(context, MeasDetailsActivity.class);
        intent.putExtra(EXTRA_NODE_ID, structureObjectId);
        intent.putExtra(EXTRA_CALLER, caller);
        return intent;
    }

    /**
     * measureType 1 RISO, 2 continuity, 3 DD, 4 SV, 5 burn (as MeasureTypeText.getMeasureTypeLabel).
     */
    private static MeasureDetailsFragment createFragment(String nodeId) {
        Realm realm = Realm.getDefaultInstance();
        StructureObject object = realm.where(StructureObject.class).equalTo("id", nodeId).findFirst();
        // The type is copied into a local int before the Realm instance is closed, so the switch
        // below no longer touches the managed object.
        int measureType = object.realmGet$measureType();
        realm.close();
        switch (measureType) {
            case 1:
                return MeasureRisoDetailsFragment.newInstance(nodeId);
            case 2:
                return MeasureRcontDetailsFragment.newInstance(nodeId);
            case 3:
                return MeasureDdDetailsFragment.newInstance(nodeId);
            case 4:
                return MeasureSvDetailsFragment.newInstance(nodeId);
            case 5:
                return MeasureBurnDetailsFragment.newInstance(nodeId);
            default:
                // Any type outside 1 to 5 ends here with an IllegalArgumentException, so no screen
                // is built for it.
                throw new IllegalArgumentException("Type " + measureType + " is not support!");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meas_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // After a re-creation the fragment manager has already restored the earlier fragment into
        // the container, so it is looked up rather than added again, which would stack a second
        // copy.
        if (savedInstanceState == null) {
            fragment = createFragment(getIntent().getStringExtra(EXTRA_NODE_ID));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.details_container, fragment).commit();
        } else {
            fragment = (MeasureDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.details_container);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.meas_details, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.share) {
            fragment.shareMeasurement();
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            // CLEAR_TOP with SINGLE_TOP brings an existing instance of the caller to the front and
            // drops the activities above it; finish() then closes this screen as well.
            Intent up = new Intent(this, (Class<?>) getIntent().getSerializableExtra(EXTRA_CALLER));
            up.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(up);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

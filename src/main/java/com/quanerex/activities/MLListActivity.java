/*
 * List activity base that owns a SpiceManager bound to MercadolibreRoboSpiceService, starting it
 * in onStart and asking it to stop in onStop, and sending an analytics screen hit on every start.
 */
package com.quanerex.activities;

import com.quanerex.services.MercadolibreRoboSpiceService;
import com.quanerex.tracking.GAWrapper;
import com.quanerex.android.logging.Log;
import com.octo.android.robospice.SpiceManager;

public class MLListActivity extends ListActionBarActivity {

    protected final String TAG = getClass().getSimpleName();
    private SpiceManager spiceManager = new SpiceManager(
            MercadolibreRoboSpiceService.class);

    /**
     * Subclasses queue requests and read pending counts through this manager, which is started
     * only between onStart and onStop.
     */
    protected SpiceManager getSpiceManager() {
        return spiceManager;
    }

	@Override
	protected void onStart() {
		super.onStart();
        GAWrapper.sendScreenHit(getClass());
        try {
        	// Any exception from starting or stopping the manager is ignored.
        	spiceManager.start(this);
        } catch(Exception e) {}
	}

    @Override
    protected void onStop() {
        super.onStop();
        
        try {
        	spiceManager.shouldStop();
        } catch(Exception e) {}
    }

    @Override
    protected void finalize() {
        Log.d(TAG, "finalize");
        try {
            super.finalize();
        } catch (Throwable e) {
        }

    }

}

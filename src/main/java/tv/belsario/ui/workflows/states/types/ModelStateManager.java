package tv.belsario.ui.workflows.states.types;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import tv.belsario.api.BelsarioContext;

/**
 * Model state manager -- inherits from BaseStateManager. Handles the model portion of the state:
 * listeners are added when the state starts and removed when it stops, finishes or fails.
 */
public abstract class ModelStateManager extends BaseStateManager {

    private final List<BroadcastReceiver> mReceivers = new ArrayList<>();

    /**
     * Subclasses register their model listeners here (call super to keep the parent's).
     */
    protected void addModelListeners() {
    }

    /**
     * Unregisters every receiver registered through registerBroadcastReceiver.
     */
    protected void removeModelListeners() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getApplicationContext());
        for (BroadcastReceiver receiver : mReceivers) {
            broadcastManager.unregisterReceiver(receiver);
        }
        mReceivers.clear();
    }

    /**
     * Registers a local broadcast receiver that lives until the state ends.
     */
    protected void registerBroadcastReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(BelsarioContext.getInstance().getApplicationContext()).registerReceiver(receiver, filter);
        mReceivers.add(receiver);
    }

    @Override
    protected boolean beforeStart() {
        if (!super.beforeStart()) {
            return false;
        }
        addModelListeners();
        return true;
    }

    @Override
    protected boolean beforeStop() {
        if (!super.beforeStop()) {
            return false;
        }
        removeModelListeners();
        return true;
    }

    @Override
    protected boolean beforeOnFinish() {
        if (!super.beforeOnFinish()) {
            return false;
        }
        removeModelListeners();
        return true;
    }

    @Override
    protected boolean beforeOnFailure() {
        if (!super.beforeOnFailure()) {
            return false;
        }
        removeModelListeners();
        return true;
    }
}

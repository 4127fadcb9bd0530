/*
 * Base fragment that links its lifecycle to a Warehouse: it registers as a reference on create
 * under an id restored from saved state, observes the warehouse while resumed, and unregisters on
 * destroy unless state was saved. Resuming an initialized warehouse goes through
 * onWarehouseAvailable, which subclasses can override; by default it forwards to
 * onWarehouseChanged and then onWarehouseReady. An uninitialized warehouse gets onBeforeInitialize
 * followed by initialize. The default getWarehouse returns null, making every warehouse step a
 * silent no-op.
 */
package mobi.valremex.core.app;

import android.os.Bundle;

import app.support.BaseFragment;

import app.pagination.Warehouse;
import app.pagination.WarehouseObserver;
import app.pagination.ReferenceHolder;

import network.CommandHandler;

public abstract class CoreWarehouseFragment
        extends BaseFragment
        implements WarehouseObserver, CommandHandler, ReferenceHolder {

    /**
     * First creation uses hashCode; later creations take the saved value, keeping the reference
     * hash stable across recreation.
     */
    public int warehouseId;
    /**
     * While true, set by saving state and cleared on resume, onDestroy leaves the reference
     * registered.
     */
    public boolean saving = false;

    public Warehouse getWarehouse() {
        return null;
    }

    public void onWarehouseReady() {
        // This method will be called when warehouse is ready
    }

    /**
     * This is called on resume when the warehouse is already initialized; the default behaves like
     * a change notification.
     */
    public void onWarehouseAvailable(Warehouse warehouse) {
        // This method will be called when warehouse is ready
        onWarehouseChanged(warehouse);
    }

    public void onBeforeInitialize() {
        // This method will be called before warehouse initialization
    }

    @Override
    public void onWarehouseChanged(Warehouse warehouse) {
        // Changes to other warehouses do not trigger readiness.
        if (warehouse == getWarehouse()) onWarehouseReady();
    }

    @Override
    public int getReferenceHash() {
        return warehouseId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (savedInstanceState != null) {
                warehouseId = savedInstanceState.getInt("warehouse");
            } else {
                warehouseId = hashCode();
            }
        } catch (Exception ignored) {

        }
        try {
            getWarehouse().registerReference(this);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // A destroy right after saving state keeps the registration so a recreated instance
            // with the same id can reuse it.
            if (!saving) {
                getWarehouse().unregisterReference(this);
            }
        } catch (NullPointerException ignored) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            getWarehouse().removeObserver(this);
        } catch (NullPointerException ignored) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        saving = false;
        try {
            Warehouse warehouse = getWarehouse();
            warehouse.addObserver(this);
            // An initialized warehouse goes to onWarehouseAvailable; otherwise the before hook
            // runs and initialization starts, with readiness expected through an observer
            // callback.
            if (warehouse.isInitialized()) {
                onWarehouseAvailable(warehouse);
            } else {
                onBeforeInitialize();
                warehouse.initialize();
            }
        } catch (NullPointerException ignored) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            outState.putInt("warehouse", warehouseId);
            saving = true;
        } catch (NullPointerException ignored) {
        }
    }

}

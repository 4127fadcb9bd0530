/*
 * Base activity that ties its lifecycle to a Warehouse. On create it registers itself as a
 * reference under an id that survives recreation. While resumed it observes the warehouse and
 * either replays readiness or starts initialization. On destroy it unregisters unless state was
 * just saved. getWarehouse returns null by default, so every warehouse call sits in a try block
 * and does nothing until a subclass overrides it.
 */
package mobi.valremex.core.app;

import app.pagination.Warehouse;
import app.pagination.WarehouseObserver;
import app.pagination.ReferenceHolder;

import android.os.Bundle;

import app.support.PermissionActivity;

public abstract class CoreWarehouseActivity extends PermissionActivity implements WarehouseObserver, ReferenceHolder {

    /**
     * On first creation this is the object's hashCode; recreations read it back from saved state,
     * so the warehouse sees the same reference hash.
     */
    public int warehouseId;
    /**
     * This is set after state is saved and cleared on resume; while it is true, onDestroy keeps
     * the registration for the recreated instance.
     */
    public boolean saving = false;

    public Warehouse getWarehouse() {
        return null;
    }

    public void onWarehouseReady() {
        // This method will be called when warehouse is ready
    }

    public void onBeforeInitialize() {
        // This method will be called before warehouse initialization
    }

    @Override
    public void onWarehouseChanged(Warehouse warehouse) {
        // Only a change of this screen's own warehouse counts as ready; other warehouses are
        // ignored.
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
            if (!saving) {
                getWarehouse().unregisterReference(this);
            }
        } catch (NullPointerException ignored) {
        }
    }

    /**
     * A subclass can return false to observe the warehouse without initializing it or replaying
     * readiness on resume.
     */
    public boolean shouldLoadWarehouse() {
        return true;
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
            if (shouldLoadWarehouse()) {
                // An already initialized warehouse gets its change callback replayed so that
                // onWarehouseReady runs; otherwise the before hook runs first, then
                // initialization.
                if (warehouse.isInitialized()) {
                    onWarehouseChanged(warehouse);
                } else {
                    onBeforeInitialize();
                    warehouse.initialize();
                }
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

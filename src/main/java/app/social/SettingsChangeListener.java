/*
 * Warehouse observer that the profile page notifies after profile settings are saved.
 */
package app.social;

import app.pagination.WarehouseObserver;

public interface SettingsChangeListener extends WarehouseObserver {
    void onSettingsChanged();
}

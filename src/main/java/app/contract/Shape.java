/*
 * Marker contract that joins Source with Kotlin property reflection; it declares no members of its
 * own.
 */
package app.contract;

import kotlin.reflect.KProperty;

public interface Shape extends Source, KProperty
{
}

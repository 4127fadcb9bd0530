/*
 * Marker contract joining Kotlin callable reflection with the Kotlin function type; it adds no
 * members.
 */
package app.contract;

import kotlin.reflect.KCallable;

public interface Endpoint extends KCallable, kotlin.Function
{
}

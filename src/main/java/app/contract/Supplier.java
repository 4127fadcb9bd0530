/*
 * Property contract that also acts as a zero-argument function yielding a value through get.
 */
package app.contract;

import kotlin.reflect.KProperty;

public interface Supplier extends KProperty, kotlin.jvm.functions.Function0
{
	Object get ();
}

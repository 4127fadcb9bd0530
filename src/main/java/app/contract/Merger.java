/*
 * Property contract that combines two values into one and exposes a provider that is itself a
 * two-argument callable.
 */
package app.contract;

import kotlin.jvm.functions.Function2;
import kotlin.reflect.KProperty;

public interface Merger extends KProperty, Function2
{
	Merger.MergerProvider getProvider ();

	Object combine (Object o1, Object o2);

	interface MergerProvider extends Endpoint, Function2
	{
	}
}

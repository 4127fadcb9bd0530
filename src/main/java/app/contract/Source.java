/*
 * Property contract that acts as a one-argument function, looking a value up by key, and exposes a
 * provider that is itself a one-argument callable.
 */
package app.contract;

import kotlin.reflect.KProperty;

public interface Source extends KProperty, kotlin.jvm.functions.Function1
{
	Object get (Object key);

	Source.SourceProvider getProvider ();

	public static abstract interface SourceProvider extends Endpoint, kotlin.jvm.functions.Function1
	{
	}
}

package app.contract;

import functions.Function2;

/**
 * A Chain and two-argument function that combines two values into one.
 */
public interface Merger extends Chain, Function2
{
	Merger.MergerProvider getProvider ();

	Object combine (Object o1, Object o2);

	interface MergerProvider extends Endpoint, Function2
	{
	}
}

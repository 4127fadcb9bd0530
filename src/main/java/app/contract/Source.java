package app.contract;

/**
 * A Chain and one-argument function that looks values up by key.
 */
public interface Source extends Chain, functions.Function1
{
	Object get (Object key);

	Source.SourceProvider getProvider ();

	public static abstract interface SourceProvider extends Endpoint, functions.Function1
	{
	}
}

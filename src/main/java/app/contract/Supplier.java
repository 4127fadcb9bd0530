package app.contract;

/**
 * A Chain that is also a zero-argument function; get takes no key.
 */
public interface Supplier extends Chain, functions.Function0
{
	Object get ();
}

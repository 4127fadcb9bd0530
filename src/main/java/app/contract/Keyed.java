package app.contract;

/**
 * Adds a string key to something that is both Annotated and a Classifier.
 */
public interface Keyed extends Annotated, Classifier
{
	String getKey ();
}

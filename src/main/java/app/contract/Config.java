package app.contract;

import java.util.List;

/**
 * Read-only access to an enabled flag, an item list and a primary classifier.
 */
public interface Config
{
	boolean isEnabled ();

	List getItems ();

	Classifier getPrimary ();
}

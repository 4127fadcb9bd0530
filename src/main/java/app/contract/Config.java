/*
 * Contract reporting an enabled flag, an untyped item list and a primary Kotlin classifier.
 */
package app.contract;

import java.util.List;
import kotlin.reflect.KClassifier;

public interface Config
{
	boolean isEnabled ();

	List getItems ();

	KClassifier getPrimary ();
}

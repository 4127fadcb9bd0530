/*
 * Kotlin classifier that also carries annotations and exposes a string key.
 */
package app.contract;

import kotlin.reflect.KAnnotatedElement;
import kotlin.reflect.KClassifier;

public interface Keyed extends KAnnotatedElement, KClassifier
{
	String getKey ();
}

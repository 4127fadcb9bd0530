/*
 * Maps an element to a new object, given a Kotlin property reference.
 */
package transform;

import kotlin.reflect.KProperty;

public interface Transformer {

    public Object transform(Object element, KProperty chain);
}

/*
 * Serialization error for an unknown field; the int form reports its index, so 5 gives "An unknown
 * field for index 5".
 */
package app.serialization;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.SerializationException;

public final class UnknownFieldException extends SerializationException {
    public UnknownFieldException(String str) {
        super(str);
    }

    public UnknownFieldException(int i) {
        this(Intrinsics.stringPlus("An unknown field for index ", Integer.valueOf(i)));
    }
}

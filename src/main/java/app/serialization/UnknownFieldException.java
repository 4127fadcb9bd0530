package app.serialization;

import id.r_2;

public final class UnknownFieldException extends SerializationFailure {
    public UnknownFieldException(String str) {
        super(str);
    }

    /**
     * Convenience form that builds the message from the field index.
     */
    public UnknownFieldException(int i) {
        this(r_2.n("An unknown field for index ", Integer.valueOf(i)));
    }
}

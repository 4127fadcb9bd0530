package app.crash;

import id.j_2;

import td.k2_2;
import td.w0_2;

public abstract class BaseContext extends k2_2 implements w0_2 {

    // Synthetic overload taking a default-constructor marker.
    public BaseContext(j_2 marker) {
        // The marker is ignored, and construction delegates to the no-arg constructor.
        this();
    }

    public BaseContext() {}

    public abstract BaseContext getContext();
}

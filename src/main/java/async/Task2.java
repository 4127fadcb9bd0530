/*
 * Holds the outcome of an asynchronous operation: setResult or setError stores it, marks the task
 * done and hands it to the registered listeners. A listener added after completion is called at
 * once by the same notifyListeners pass. Each registration is called at most once, because it is
 * removed right after it runs.
 */
package async;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import errors.ErrorCause;

public abstract class Task2 {

    public Object result;
    public ErrorCause error;
    public boolean done = false;
    public boolean succeeded = false;
    public final List successListeners = new ArrayList(), errorListeners = new ArrayList();

    public Task2 addErrorListener(ErrorListener listener) {
        errorListeners.add(listener);
        notifyListeners();
        return this;
    }

    public Task2 addSuccessListener(SuccessListener listener) {
        successListeners.add(listener);
        notifyListeners();
        return this;
    }

    public ErrorCause getError() {
        return error;
    }

    public Object getResult() {
        return result;
    }

    public void setError(ErrorCause error) {
        this.error = error;
        this.succeeded = false;
        this.done = true;
        notifyListeners();
    }

    public void setResult(Object result) {
        this.result = result;
        this.succeeded = true;
        this.done = true;
        notifyListeners();
    }

    /**
     * Success listeners run only while result is non-null and error listeners only while error is
     * non-null, so setResult(null) notifies nobody and listeners wait; the iterator's remove in
     * the loop update drops each listener after its call.
     */
    public final void notifyListeners() {
        if (getResult() != null) {
            for (Iterator i = successListeners.iterator(); i.hasNext(); i.remove()) {
                ((SuccessListener) i.next()).onSuccess(getResult());
            }
        }
        if (getError() != null) {
            for (Iterator i = errorListeners.iterator(); i.hasNext(); i.remove()) {
                ((ErrorListener) i.next()).deliverError(getError());
            }
        }
    }
}

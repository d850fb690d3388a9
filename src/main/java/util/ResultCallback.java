package util;

/**
 * Answer of an asynchronous request: a result on success, a reason on failure.
 */
public interface ResultCallback {
    void onSuccess(String result);

    /**
     * The failure reason is text too, such as a response code.
     */
    void onFail(String result);
}

package app.listener;

/** Receives one result of type T. */
public interface ResultListener<T> {
    void onResult(T result);
}

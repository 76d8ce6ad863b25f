package me.welretor.api.impl.base;

/**
 * A successful answer of the server.
 */
public class ApiResponse<T> {

    private final T mValue;

    public ApiResponse(T value) {
        mValue = value;
    }

    public T getValue() {
        return mValue;
    }
}

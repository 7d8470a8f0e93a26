package com.elvaza.im.okhttp.listener;

/**
 * Result of a request, called on the main thread.
 */
public interface DisposeDataListener<T> {

    /**
     * From CommonOkHttpClient never null: the raw text for String, else the Gson object.
     */
    void onSuccess(T responseObj);

    /**
     * reasonObj's toString() says what failed.
     */
    void onFailure(Object reasonObj);
}

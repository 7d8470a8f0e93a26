package com.elvaza.im.okhttp.listener;

/**
 * Pairs a listener with the class the reply body is parsed into (String keeps the raw text).
 */
public class DisposeDataHandle {

    public DisposeDataListener mListener;
    public Class<?> mClass;

    /**
     * The shared type makes the unchecked call in CommonOkHttpClient.deliver pass the listener the
     * type it expects.
     */
    public <T> DisposeDataHandle(DisposeDataListener<T> listener, Class<T> clazz) {
        this.mListener = listener;
        this.mClass = clazz;
    }
}

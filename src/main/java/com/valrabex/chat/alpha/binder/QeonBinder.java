package com.valrabex.chat.alpha.binder;

import android.os.Binder;

/**
 * Local binder handed out by a service's onBind, so a client in the same process reaches the
 * service object itself.
 */
public class QeonBinder<T> extends Binder {

    private final T service;

    public QeonBinder(T service) {
        this.service = service;
    }

    public T getService() {
        return service;
    }
}

/*
 * Keeps a single Facade, created on the first getInstance call while holding the class lock, so
 * concurrent first calls still make just one instance and every caller gets the same Storage.
 */
package com.sytenia.application;

import android.content.Context;

import com.sytenia.model.Storage;

/**
 * One shared in-memory storage for the whole application.
 */
public class Facade implements IFacade {

    private static Facade INSTANCE = null;

    private final Storage mStorage = new Storage();

    private Facade() {
    }

    public static synchronized Facade getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new Facade();
        }
        return INSTANCE;
    }

    @Override
    public Storage getStorage() {
        return mStorage;
    }
}

package com.pandora;

import android.util.Log;

/**
 * Stand-in for the Pandora ad service, which is not available here: it shows no ads and only
 * logs what it was asked to display.
 */
public class Pandora {

    private static final Pandora INSTANCE = new Pandora();

    public static Pandora get() {
        return INSTANCE;
    }

    public void displayAppList() {
        Log.i("Pandora", "displayAppList");
    }

    public void displayMiddleSplash() {
        Log.i("Pandora", "displayMiddleSplash");
    }

    public void displayEndSplash() {
        Log.i("Pandora", "displayEndSplash");
    }
}

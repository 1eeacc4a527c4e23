/*
 * Keeps a static Context pointing at the running Application so code without one can still reach
 * it.
 */
package com.lanneto.yasindoadb;

import android.app.Application;
import android.content.Context;

public class Public extends Application {

    public static Context context;

	@Override
    public void onCreate() {
    	context = getApplicationContext( ) ;
        super.onCreate();
        context = this;

    }
}

/*
 * Keeps a static reference to the running Application, set in onCreate, so other classes can reach
 * the app context and the private "HomeActivity" preferences file without holding a Context of
 * their own.
 */
package com.elneria.lawofattraction;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

public class App extends Application {

    private static Application application;

    /**
     * Works only after onCreate has stored the instance; before that, application is null.
     */
    public static Context getAppContext() {
        return application.getApplicationContext();
    }

    public static SharedPreferences getAppPreferences(){
        Context context = getAppContext();
        return context.getSharedPreferences("HomeActivity", Context.MODE_PRIVATE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        App.application = this;
    }
}

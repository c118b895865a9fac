package com.belvira.GCM;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

/**
 * Registers the device for push messages and keeps the last created session in a static field.
 */
public class GCMSeassion
{
    private Context context;
    public static GCMSeassion instance;

    public GCMSeassion(Context context)
    {
        this.context = context;
        // initialize runs before instance is assigned, so getInstance returns null until the first
        // constructor returns.
        initialize();
        // Each new session replaces the previous instance.
        instance = this;
    }

    public static GCMSeassion getInstance()
    {
        return instance;
    }

    public void initialize()
    {

        // Make sure the device has the proper dependencies.
        GCMRegistrar.checkDevice(this.context);

        // Make sure the manifest was properly set.
        GCMRegistrar.checkManifest(this.context);

        GCMRegistrar.register(this.context, "YOUR_GCM_SENDER_ID");

    }

}

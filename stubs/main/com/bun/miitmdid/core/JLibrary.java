/*
 * Stand-in for the device-id (OAID) library, which no registry serves. It only records that the
 * library was initialised for the application, which is all the SDK asks of it.
 */
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    public static Context context;

    public static void InitEntry(Context ctx) {
        context = ctx.getApplicationContext();
    }
}

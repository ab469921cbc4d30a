/*
 * Declares a class holding a Context and a DatabaseHandler, with no methods.
 */
package com.app.selmeren.firebase;

import android.content.Context;

import com.app.selmeren.database.DatabaseHandler;

public class MyFirebaseInstanceIdService {

    private Context context;
    private DatabaseHandler databaseHandler;
}

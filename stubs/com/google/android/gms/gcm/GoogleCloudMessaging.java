// Stand-in for Play Services GCM's GoogleCloudMessaging (com.google.android.gms:play-services-gcm), which is not
// served here: the message type names a pushed intent carries, and the per-context instance.
package com.google.android.gms.gcm;

import android.content.Context;

public class GoogleCloudMessaging {
    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private static GoogleCloudMessaging instance;

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging();
        }
        return instance;
    }
}

// Stand-in for the cast route category (com.google.android.gms.cast.CastMediaControlIntent).
// Asking for the category of a receiver app also publishes, in this process's MediaRouter, a
// route to the stand-in's device that offers that category, so the cast button has a device to
// pick.
package com.google.android.gms.cast;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.mediarouter.media.MediaRouteDescriptor;
import androidx.mediarouter.media.MediaRouteProvider;
import androidx.mediarouter.media.MediaRouteProviderDescriptor;
import androidx.mediarouter.media.MediaRouter;

public class CastMediaControlIntent {

    private static final String CATEGORY_CAST = "com.google.android.gms.cast.CATEGORY_CAST";
    private static MediaRouteProvider provider;

    public static String categoryForCast(String applicationId) {
        String category = CATEGORY_CAST + "/" + applicationId;
        Application app = ActivityThread.currentApplication();
        if (provider == null) provider = new DeviceRouteProvider(app, category);
        MediaRouter.getInstance(app).addProvider(provider);
        return category;
    }

    /** Publishes one route, to the stand-in's device, offering the given category. */
    static class DeviceRouteProvider extends MediaRouteProvider {

        DeviceRouteProvider(Context context, String category) {
            super(context);
            CastDevice device = new CastDevice("cast-device-1", "Cast device");
            Bundle extras = new Bundle();
            device.putInBundle(extras);
            IntentFilter filter = new IntentFilter();
            filter.addCategory(category);
            setDescriptor(new MediaRouteProviderDescriptor.Builder()
                    .addRoute(new MediaRouteDescriptor.Builder(device.id, device.name)
                            .addControlFilter(filter)
                            .setPlaybackType(MediaRouter.RouteInfo.PLAYBACK_TYPE_REMOTE)
                            .setExtras(extras)
                            .build())
                    .build());
        }
    }
}

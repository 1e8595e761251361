/*
 * Sets up app-wide libraries at startup: vector drawables from resources for compat views, a
 * default Realm configuration migrated by DataMigration, and the Mobile Ads SDK.
 */
package org.dalteza.android;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;

import f.d.a.a;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import org.dalteza.android.phone2.logic.DataMigration;

public class CustomApplication extends MultiDexApplication {
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        a.a(this);
        Realm.init(this);

        RealmConfiguration.Builder builder = new RealmConfiguration.Builder();
        // Realm compares this number with a stored file's schema version and runs DataMigration
        // when the stored one is older.
        builder.schemaVersion(1L);
        builder.migration(new DataMigration());
        Realm.setDefaultConfiguration( builder.build() );

        MobileAds.initialize(this, "ca-app-pub-0000000000000000");
    }
}

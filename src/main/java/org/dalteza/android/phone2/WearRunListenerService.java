/*
 * Receives data changes synced from a paired wearable and acts on a "key" string carried in each
 * changed item's DataMap. One value starts WearUtilService, one cancels all notifications,
 * "settings" is ignored, and any other value is stored as the chosen language. Deleted items are
 * skipped. The peer and lifecycle overrides only call the superclass.
 */
package org.dalteza.android.phone2;

import android.content.Intent;

import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.Iterator;

import org.dalteza.android.phone2.activity.Settings;
import org.dalteza.android.phone2.service.WearUtilService;
import org.dalteza.android.phone2.util.AppUtil;

public class WearRunListenerService extends WearableListenerService {


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEvents){
        super.onDataChanged(dataEvents);

        Iterator<DataEvent> dataEventIterator = dataEvents.iterator();
        while(dataEventIterator.hasNext()){
            DataEvent dataEvent = dataEventIterator.next();
            if(dataEvent.getType() == DataEvent.TYPE_CHANGED){
                // The item's raw bytes are decoded back into the DataMap the sender wrote, so the
                // item must hold a serialized DataMap.
                DataMap dataMap = DataMap.fromByteArray(dataEvent.getDataItem().getData());
                // The map must hold a string under "key"; without it the equals calls below are
                // made on null.
                String path = dataMap.getString("key");

                if(path.equals("data300")){
                    Intent startIntent = new Intent(getApplicationContext(), WearUtilService.class);
                    startService(startIntent);
                }else if(path.equals("quit")){
                    AppUtil.cancelAllNotifications(getApplicationContext());

                }else if(path.equals("settings")){
                    // nothing to do for settings
                }else{
                    // Every unmatched key is taken as a language value and saved with false as the
                    // third argument, so a new key value lands here unless it gets its own branch
                    // first.
                    Settings.Prefs.setToLang(getApplicationContext(),path,false);
                }
            }else if(dataEvent.getType() == DataEvent.TYPE_DELETED){

            }
        }
        // The buffer is released once every event has been read, so no event or data item from it
        // is used after this line.
        dataEvents.close();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onPeerConnected(Node node){
        super.onPeerConnected(node);
    }

    @Override
    public void onPeerDisconnected(Node node){
        super.onPeerDisconnected(node);
    }



}

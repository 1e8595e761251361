// Stand-in for the wear data layer (com.google.android.gms.wearable.DataApi): items put are kept
// in memory by path, the latest one per path.
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.LinkedHashMap;
import java.util.Map;

public class DataApi {

    public interface DataItemResult extends Result {
        DataItem getDataItem();
    }

    /** What has been put, by path. */
    public final Map<String, DataItem> items = new LinkedHashMap<>();

    DataApi() {
    }

    public PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request) {
        DataItem item = new DataItem(request.data);
        items.put(request.path, item);
        return PendingResults.immediatePendingResult(new DataItemResult() {
            @Override
            public Status getStatus() {
                return Status.RESULT_SUCCESS;
            }

            @Override
            public DataItem getDataItem() {
                return item;
            }
        });
    }
}

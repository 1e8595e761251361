/*
 * Reads a Firestore user document keyed by email from the collection UserInfoCloud names,
 * suspending until the read completes, and returns its uid.
 */
package unnamed

import android.util.Log
import com.google.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.tasks.await
import org.dalteza.android.phone2.util.UserInfoCloud

class UidFetcher {
    companion object {
        private val LOG_TAG = "AsyncUtil"
    }

    suspend fun fetchUidByEmail(email: String): String {
        Log.d(LOG_TAG, "@@@getUidFromCloud: 0")
        val usersRef = FirebaseFirestore.getInstance()
                .collection(UserInfoCloud.getUsersCollection()).document(email)

        Log.d(LOG_TAG, "@@@getUidFromCloud: 1")
        val ds = usersRef.get().await()
        val value = ds.toObject(UserData::class.java)
        // A missing document or uid yields the string "null", not null.
        var ret = value?.uid.toString()

        Log.d(LOG_TAG, "@@@getUidFromCloud: ret=${ret}")
        return ret
    }

}

/*
 * Keeps one shared in-memory list of HistoryRecord objects next to the conversation records stored
 * in the default Realm. reloadAll fills the list oldest first and loadMatching fills it newest
 * first, both from a Realm the caller supplies, so the entries are objects managed by that Realm
 * and usable only while it is open. addRecord appends to the list and also copies the record into
 * storage, and clearAll empties both. removeAt deletes only from storage, so the list keeps the
 * removed entry until it is loaded again. The singleton is created lazily without synchronization.
 */
package org.dalteza.android.phone2.logic;

import android.content.Context;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;

/**
 * データベースから取得した会話情報を保持するクラス
 */
public class HistoryManager {

    ArrayList<HistoryRecord>    records;

    private static HistoryManager instance = null;

    public HistoryManager() {

        records = new ArrayList<>();
    }

    public static HistoryManager getInstance() {

        if (instance == null) {
            instance = new HistoryManager();
        }
        return instance;
    }

    public void addRecord(Context context, HistoryRecord record) {
        // The list receives the object passed in, not the managed copy that copyToRealm returns.
        records.add(record);

        // 永続化フレームワークに書き込む
        Realm realm = Realm.getDefaultInstance();
        try {
            // A Realm instance is opened and closed on each call, and the write is done inside its
            // own transaction.
            realm.beginTransaction();

            realm.copyToRealm(record);

            realm.commitTransaction();
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    public HistoryRecord get(int position) {
        return records.get(position);
    }

    public int size() {
        return records.size();
    }

    /**
     * データベースを読み込み、会話情報をレコード群に格納します。
     *
     * @param context アプリケーションのコンテキスト
     */
    public void reloadAll(Context context, Realm realm) {

        records.clear();

        // Time is a String, so sorting by it is chronological only if the stored time strings sort
        // that way as text.
        RealmResults<HistoryRecord> results = realm.where(HistoryRecord.class).findAll().sort("time", Sort.ASCENDING);
        for (HistoryRecord item : results) {
            records.add(item);
        }
    }

    /**
     * レコードおよびデータベースを初期化します。
     *
     * @param context アプリケーションのコンテキスト
     */
    public void clearAll(Context context) {
        records.clear();

        final Realm realm = Realm.getDefaultInstance();
        try {
            // The results are queried on this Realm and deleted in a transaction on the same
            // instance; executeTransaction runs on the calling thread.
            final RealmResults<HistoryRecord> results = realm.where(HistoryRecord.class).findAll();

            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm bgRealm) {
                    results.deleteAllFromRealm();
                }
            });
        } finally {
            if (realm != null) {
                realm.close();
            }
        }

    }

    /**
     * レコードおよびデータベースから、指定位置にあるレコードを削除します。
     *
     * @param context アプリケーションのコンテキスト
     * @param position 削除対象のレコードのインデックス
     */
    public void removeAt(Context context, int position) {

        final Realm realm = Realm.getDefaultInstance();
        try {
            final RealmResults<HistoryRecord> results = realm.where(HistoryRecord.class).findAll().sort("time", Sort.ASCENDING);
            // Position counts from the newest record. With 5 records, position 0 maps to index 4
            // (the newest) and position 4 maps to index 0.
            final int idx = results.size() - position - 1;

            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm bgRealm) {
                    results.deleteFromRealm(idx);
                }
            });

        } finally {
            if (realm != null) {
                realm.close();
            }
        }

    }

    public void loadMatching(Context context, String text, Realm realm) {

        records.clear();

        RealmQuery<HistoryRecord> query = realm.where(HistoryRecord.class);

        // Empty text applies no filter, so every record is loaded.
        if (!text.equals("")) {
            // A record matches if its source or its target content contains the text, with Realm's
            // default case-sensitive comparison.
            query.contains("srcContent", text);
            query.or();
            query.contains("dstContent", text);
        };
        RealmResults<HistoryRecord> results = query.findAll();

        // Newest first, the reverse of reloadAll.
        results = results.sort("time", Sort.DESCENDING);
        for (HistoryRecord item : results) {
            records.add(item);
        }
    }

}

/*
 * Keeps an in-memory, ordered list of TalkMessage entries alongside the default Realm, behind one
 * lazily created instance. addMessage writes to both the list and Realm. The delete methods change
 * Realm first and then rebuild the list with reload. reload fills the list in ascending time
 * order, while loadMessages fills it in descending order, filtered by a word. The index-based
 * getters therefore depend on which of the two loads ran last.
 */
package org.dalteza.android.phone2.logic;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;

public class TalkRepository {

    ArrayList<TalkMessage> messages = new ArrayList<>();
    private static TalkRepository instance;

    /**
     * MessageRepository のインスタンス生成
     * @return
     */
    public static TalkRepository getInstance() {
        if (instance == null) {
            instance = new TalkRepository();
        }
        return instance;
    }

    /**
     * message: talkメッセージ request原語 response訳語
     * @param message
     */
    public void addMessage(TalkMessage message) {

        // The message is appended without sorting, so the list stays in time order only if
        // messages arrive with increasing time strings.
        messages.add(message);

        //+ add as realm.
        Realm realm=Realm.getDefaultInstance();
        try {
            realm.beginTransaction();
            // copyToRealm stores a managed copy, while the list keeps the unmanaged object that
            // was passed in.
            realm.copyToRealm(message);
            realm.commitTransaction();
        }
        finally{
            if (realm!=null) { realm.close(); }
        }
    }

    /**
     * 指定された時刻のメッセージを削除する。
     * @param time
     */
    public boolean removeByTime(final String time) {
        // A one-element array lets the anonymous transaction hand its result back, because locals
        // it captures must be effectively final.
        final boolean[] ret={false};
        Realm realm=Realm.getDefaultInstance();
        try {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    RealmQuery query=realm.where(TalkMessage.class);
                    query.equalTo("time", time);
                    RealmResults result=query.findAll();
                    // Every entry whose time equals the argument is deleted, so duplicate times
                    // are all removed. With no match, nothing is deleted and false is returned.
                    ret[0]= result.deleteAllFromRealm();
                    reload();
                }
            });
        }
        catch (Throwable e) {
            // 削除に失敗した場合はその時点の結果を返す
        }
        finally{
            if (realm!=null) { realm.close();
            }
        }
        return ret[0];
    }

    /**
     * メッセージを順方向(昇順）に取得
     * @param index
     * @return
     */
    public TalkMessage getMessage(int index){ return messages.get(index); }

    /**
     * メッセージを最新から逆方向(降順）に取得
     * @param rev
     * @return
     */
    public TalkMessage getMessageFromEnd(int rev) {
        // Example: with 5 messages, rev 0 gives index 4 (the newest entry) and rev 4 gives index
        // 0. A rev of 5 or more gives a negative index, and get throws.
        int index=messages.size() - rev -1;
        return messages.get(index);
    }

    /**
     * 順序ソートされたリストのカウントを取得
     * @return
     */
    public int getCount() {
        return messages.size();
    }

    /**
     * REALMからメッセージを読み込む
     */
    public void reload() {
        Realm realm=Realm.getDefaultInstance();

        messages.clear();

        RealmResults<TalkMessage> result=realm.where(TalkMessage.class).findAll();
        // The time strings sort lexically, so they come out in time order only when every time is
        // written in the same fixed-width format.
        result=result.sort("time", Sort.ASCENDING);
        // The list holds the managed objects from these results. The Realm opened here is left
        // open, which keeps those objects readable.
        for(TalkMessage message:result) { messages.add(message); }
    }

    /**
     * 全メッセージの削除
     */
    public void clearAll() {
        // The list is emptied before the stored entries are deleted, so it stays empty even if the
        // transaction throws.
        messages.clear();
        Realm realm=Realm.getDefaultInstance();
        try {
            final RealmResults<TalkMessage> results=realm.where(TalkMessage.class).findAll();
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {  results.deleteAllFromRealm(); }
            });
        }
        finally {
            if (realm!=null) { realm.close(); }
        }
    }

    /**
     * 降順の指定posのメッセージを削除
     * @param pos
     */
    public void removeFromEnd(int pos) {
        Realm realm=Realm.getDefaultInstance();
        try {
            RealmResults<TalkMessage> results=realm.where(TalkMessage.class).findAll();
            results=results.sort("time",Sort.ASCENDING);
            final RealmResults<TalkMessage> results2=results;
            // Converts a position counted from the newest entry into an ascending index. With 5
            // entries, pos 0 becomes 4 and deletes the newest entry; pos 5 or more is out of
            // range.
            pos=results2.size()-pos-1;
            final int idx=pos;
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    results2.deleteFromRealm(idx);
                    // reload runs inside the transaction, so the list is rebuilt from Realm state
                    // that already excludes the deleted entry.
                    reload();
                }
            });
        }
        finally { if (realm!=null) { realm.close(); } }
    }

    /**
     * 対訳検索文字列を含むメッセージのみをセットする。
     * @param word
     */

    public void loadMessages(String word, Realm realm) {
        // The caller supplies the Realm, and it must stay open for the managed objects placed in
        // the list to remain readable.
        messages.clear();
        RealmQuery query=realm.where(TalkMessage.class);
        // An empty word skips the filter and loads every entry. Otherwise an entry matches when
        // its source text or its translated text contains the word.
        if (!word.equals("")) { query.contains("srcContent", word); query.or(); query.contains("dstContent", word); }
        RealmResults<TalkMessage> result=query.findAll();
        result=result.sort("time", Sort.DESCENDING);
        for(TalkMessage r:result) { messages.add(r); }
    }

}

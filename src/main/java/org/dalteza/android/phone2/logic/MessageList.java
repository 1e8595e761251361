/*
 * Process-wide list of MessageItem objects behind a lazily created singleton. add, get, removeAt,
 * size and clear pass straight to an ArrayList by index. unlikeAll clears the liked flag on every
 * item, while unlikeByTime clears it only on the first item whose time equals the given string.
 * getInstance does no locking.
 */
package org.dalteza.android.phone2.logic;

import java.util.ArrayList;

/**
 * 会話情報を保持するクラス
 */
public class MessageList {

    // ページ、アクティビティを横断して利用する会話情報一覧を保持するクラス。
    // シングルトンで使用する。

    // ＜シングルトン仕様＞
    // getInstance()メソッドを呼び出して、コレクションを取得する
    // add()/get()/size/clear()あたりを、必要な箇所で読みだしたり書き込んだりする。

    private ArrayList<MessageItem> items;

    private static MessageList instance = null;
    /**
     * The constructor is public, so a MessageList created with new is separate from the singleton
     * and does not share its items.
     */
    public MessageList() {

        items = new ArrayList<MessageItem>();
    }

    /**
     * シングルトンのインスタンスを取得します。
     * （最初に使用された時のみnewして返却し、以後は同じインスタンスを返却）
     * @return インスタンス
     */
    public static MessageList getInstance() {

        if (instance == null) {
            instance = new MessageList();
        }
        return instance;
    }

    public void add(MessageItem item) {
        items.add(item);
    }

    public MessageItem get(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }

    public void clear() {
        items.clear();
    }

    public void removeAt(int index) {
        items.remove(index);
    }

    public void unlikeAll() {
        for (int i=0; i<items.size(); i++) {
            items.get(i).setLiked(false);
        }
    }

    /**
     * Only the first item with the given time (the favourite's time) is unliked. time must not be null.
     */
    public void unlikeByTime(String time) {
        for (int i=0; i<items.size(); i++) {
            // equals is called on the argument, so items with a null time never match and do not
            // throw.
            if (time.equals(items.get(i).getTime())) {
                items.get(i).setLiked(false);
                break;
            }
        }
    }


}

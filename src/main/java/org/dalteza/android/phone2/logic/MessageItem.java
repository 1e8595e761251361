/*
 * One translated message as shown in a list: sender, source and target text with their languages,
 * a time string, whether it came in, and whether it is liked. Every field is set once in the
 * constructor. liked is the only one that can change later, through setLiked, which MessageList
 * uses to clear likes.
 */
package org.dalteza.android.phone2.logic;

public class MessageItem {

    private String senderName;
    private String sourceText;
    private String targetText;
    private String sourceLang;
    private String targetLang;
    private String time;
    private boolean incoming;
    private boolean liked;

    public MessageItem(String senderName, String srcText, String dstText,
                       String srcLang, String dstLang, String time, boolean incoming, boolean liked) {
        this.senderName = senderName;
        this.sourceText = srcText;
        this.targetText = dstText;
        this.sourceLang = srcLang;
        this.targetLang = dstLang;
        this.time = time;
        this.incoming = incoming;
        this.liked = liked;
    }


    public String getTargetText() {
        return targetText;
    }

    public String getTime() {
        return time;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getSourceText() {
        return sourceText;
    }


    public String getTargetLang() {
        return targetLang;
    }

    public String getSourceLang() {
        return sourceLang;
    }

    public boolean isIncoming() {
        return incoming;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

}

// Stand-in for the LikeButton library (com.like): a is called when the button turns liked, b when it
// turns unliked.
package com.like;

public interface OnLikeListener {
    void a(LikeButton likeButton);

    void b(LikeButton likeButton);
}

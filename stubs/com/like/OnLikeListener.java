// Stand-in for the LikeButton library (com.like): liked is called when the button turns liked,
// unLiked when it turns unliked.
package com.like;

public interface OnLikeListener {
    void liked(LikeButton likeButton);

    void unLiked(LikeButton likeButton);
}

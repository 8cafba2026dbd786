/*
 * Callback handed a boxed Boolean state, which may therefore be null.
 */
package com.fentetor.racemonitor.utils;

public interface FavoriteStatusListener {
    void updateFavorite(Boolean state);
}

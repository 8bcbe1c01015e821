package com.dalmevex.stplayer.CallBack;

import java.util.ArrayList;

/**
 * Actions the VOD list rows hand to their screen.
 */
public interface VODPlay {

    void PlayVideo(String id, String name, Boolean fav, ArrayList<Integer> series, int position);

    void AddTOFavourite(String id);

    void RemoveFromFavourie(String id);
}

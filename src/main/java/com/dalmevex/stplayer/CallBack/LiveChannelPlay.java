package com.dalmevex.stplayer.CallBack;

/**
 * Actions the live channel list rows hand to their screen.
 */
public interface LiveChannelPlay {

    void PlayChannel(String id, String name, Boolean fav);

    void AddTOFavourite(String id);

    void RemoveFromFavourie(String id);
}

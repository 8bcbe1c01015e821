/*
 * Plugs AudioTrackSetget into SingleTextAdapter: the base class recycles rows and fills
 * tvchildsettingsvlcplayer with each track's name, and the track id is never shown.
 */
package com.dalmevex.stplayer.Adapter;

import android.content.Context;

import com.dalmevex.stplayer.DataModel.AudioTrackSetget;
import com.dalmevex.stplayer.R;

import java.util.ArrayList;

/**
 * Audio or subtitle tracks of the player, one name a row.
 */
public class VlcPlayerSettingsListAdapter extends SingleTextAdapter<AudioTrackSetget> {

    public VlcPlayerSettingsListAdapter(Context context, int layoutResourceID, ArrayList<AudioTrackSetget> itemList) {
        super(context, layoutResourceID, R.id.tvchildsettingsvlcplayer, itemList);
    }

    @Override
    String text(AudioTrackSetget entry) {
        return entry.getTrack_name();
    }
}

/*
 * A MediaController whose player is wrapped so that it reports no seeking in either direction and
 * ignores seekTo.
 */
package com.rentavik.lib.component.networkcomponent.rentavik;

import android.content.Context;
import android.widget.MediaController;

import com.rentavik.lib.component.networkcomponent.rentavik.wrapper.MediaPlayerControlWrapper;

public class NoSeekMediaController extends MediaController {

    public NoSeekMediaController(final Context _context) {
        super(_context);
    }

    @Override
    public void setMediaPlayer(final MediaPlayerControl _player) {
        // Every player passed in is wrapped before MediaController sees it, so seekTo calls from
        // dragging the progress bar have no effect.
        super.setMediaPlayer(new MediaPlayerControlWrapper(_player) {

            @Override
            public boolean canSeekForward() {
                return false;
            }

            @Override
            public boolean canSeekBackward() {
                return false;
            }

            @Override
            public void seekTo(final int _pos) {
                // do nothing
            }

        });
    }
}

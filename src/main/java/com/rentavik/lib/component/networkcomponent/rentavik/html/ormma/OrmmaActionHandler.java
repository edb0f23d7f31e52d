/*
 * An activity that plays the audio or video described by its intent extras. onCreate installs a
 * full-screen RelativeLayout and calls doAction. doAction maps the "action" extra to an ACTION
 * constant and builds a player, placed by the "expand_dimensions" extra. Each player is tracked in
 * mActionData, released in onStop and rebuilt from the same extras in onRestart. The activity
 * finishes itself when playback errs or completes.
 */
package com.rentavik.lib.component.networkcomponent.rentavik.html.ormma;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.rentavik.lib.component.networkcomponent.rentavik.html.ormma.util.OrmmaPlayer;
import com.rentavik.lib.component.networkcomponent.rentavik.html.ormma.util.OrmmaPlayerListener;
import com.rentavik.lib.component.networkcomponent.rentavik.html.ormma.util.OrmmaUtils;
import com.rentavik.lib.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class OrmmaActionHandler extends Activity {

    /**
     * Players keyed by action type, one entry per type. onStop releases each player and clears the
     * map.
     */
    private HashMap<OrmmaView.ACTION, Object> mActionData = new HashMap<OrmmaView.ACTION, Object>();

    private RelativeLayout mLayout;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle data = getIntent().getExtras();

        mLayout = new RelativeLayout(this);
        mLayout.setLayoutParams(new ViewGroup.LayoutParams(Utils.getFillparentValue(), Utils.getFillparentValue()));
        setContentView(mLayout);
        doAction(data);
    }

    /**
     * Execute action for intent data
     */
    private void doAction(final Bundle data) {
        // With no "action" extra nothing is played, and the activity shows an empty layout. A
        // string that names no ACTION constant makes valueOf throw IllegalArgumentException.
        final String actionData = data.getString("action");
        if (actionData == null) {
            return;
        }

        final OrmmaView.ACTION actionType = OrmmaView.ACTION.valueOf(actionData);
        OrmmaPlayer player = null;
        switch (actionType) {
        case PLAY_AUDIO:
            player = initPlayer(data, actionType);
            player.playAudio();
            break;
        case PLAY_VIDEO:
            player = initPlayer(data, actionType);
            player.playVideo();
            break;

        // Action types other than the two play actions are ignored.
        default:
            break;
        }

    }

    /* package */ OrmmaPlayer initPlayer(final Bundle data, final OrmmaView.ACTION type) {
        // Either parcelable may be absent. Null dimensions select a centred, fill-parent layout.
        final OrmmaController.PlayerProperties props =
                (OrmmaController.PlayerProperties) data.getParcelable("player_properties");
        final OrmmaController.Dimensions dimension =
                (OrmmaController.Dimensions) data.getParcelable("expand_dimensions");

        final OrmmaPlayer player = new OrmmaPlayer(this);
        player.setPlayData(props, OrmmaUtils.getData("expand_url", data));

        RelativeLayout.LayoutParams lp;
        final int fillparent = Utils.getFillparentValue();
        // Given dimensions place the player absolutely. For example, width 300, height 250, x 10
        // and y 20 give a 300x250 player with a left margin of 10 and a top margin of 20 from the
        // layout's top-left corner.
        if (dimension == null) {
            lp = new RelativeLayout.LayoutParams(fillparent, fillparent);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else {
            lp = new RelativeLayout.LayoutParams(dimension.width, dimension.height);
            lp.topMargin = dimension.y;
            lp.leftMargin = dimension.x;
        }

        player.setLayoutParams(lp);
        mLayout.addView(player);
        // Recorded so that onStop can find and release the player.
        mActionData.put(type, player);
        setPlayerListener(player);
        return player;
    }

    private void setPlayerListener(final OrmmaPlayer player) {
        player.setListener(new OrmmaPlayerListener() {

            @Override
            public void onPrepared() {
            }

            // Nothing is needed when playback is prepared. Both the error and completion callbacks
            // close the activity, which triggers onStop's cleanup.
            @Override
            public void onError() {
                finish();
            }

            @Override
            public void onComplete() {
                finish();
            }
        });
    }

    @Override
    protected void onStop() {
        // Every tracked player is released and the layout emptied before stopping. This lets
        // onRestart add a new player without leaving an old one in the layout.
        for (final Map.Entry<OrmmaView.ACTION, Object> entry : mActionData.entrySet()) {
            switch (entry.getKey()) {
            case PLAY_AUDIO:
            case PLAY_VIDEO:
                final OrmmaPlayer player = (OrmmaPlayer)entry.getValue();
                player.releasePlayer();
                break;

            default:
                break;
            }
        }
        mActionData.clear();
        mLayout.removeAllViews();
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop tore the players down, so a new player is built from the same intent extras.
        doAction(getIntent().getExtras());
    }

}

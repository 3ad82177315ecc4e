package com.example.david.drawtest.Services;

import android.graphics.drawable.Icon;
import android.os.Handler;
import android.os.Looper;
import android.service.quicksettings.Tile;
import android.service.quicksettings.TileService;
import android.widget.Toast;

import com.example.david.drawtest.R;

public class MyAppTileService extends TileService {

    @Override
    public void onTileAdded() {
        // Called when the user adds the tile
        setCurrentState(Tile.STATE_INACTIVE);
        super.onTileAdded();
    }

    /**
     * Called when the user removes this tile from the Quick Settings menu
     */
    @Override
    public void onTileRemoved() {
        // Called when the user removes the tile. The tile can be gone by then, outside the
        // listening window.
        if (getQsTile() != null) {
            setCurrentState(Tile.STATE_INACTIVE);
        }
        super.onTileRemoved();
    }

    @Override
    public void onClick() {
        super.onClick();
        Tile mTile = getQsTile();
        int mState = mTile.getState();

        // toggle between active and inactive; an unavailable tile stays as it is
        switch (mState) {
            case Tile.STATE_ACTIVE:
                setCurrentState(Tile.STATE_INACTIVE);
                break;
            case Tile.STATE_INACTIVE:
                setCurrentState(Tile.STATE_ACTIVE);
                break;
            case Tile.STATE_UNAVAILABLE:
                break;
        }
    }

    /**
     * Sets the tile state, shows a toast naming it, and pushes the change with updateTile. All
     * three states use the same icon.
     */
    private void setCurrentState(int state) {
        Tile mTile = getQsTile();
        mTile.setState(state);
        switch (state) {
            case Tile.STATE_ACTIVE:
                //on tile active, set the tile's icon to the active icon

                mTile.setIcon(Icon.createWithResource(getApplicationContext(), R.mipmap.ic_launcher));
                showToast("Active");
                break;
            case Tile.STATE_INACTIVE:
                mTile.setIcon(Icon.createWithResource(getApplicationContext(), R.mipmap.ic_launcher));
                showToast("Inactive");
                break;
            case Tile.STATE_UNAVAILABLE:
                mTile.setIcon(Icon.createWithResource(getApplicationContext(), R.mipmap.ic_launcher));
                showToast("Unavailable");
                break;
            // Any other value changes only the state and shows no toast.
            default:
                break;
        }
        mTile.updateTile();
    }

    @Override
    public void onStartListening() {
        super.onStartListening();
    }

    @Override
    public void onStopListening() {
        super.onStopListening();
    }

    private void showToast(final String text) {

            // Posting to the main looper lets the toast be shown no matter which thread calls
            // this, since Toast needs a looper thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(),
                            text,
                            Toast.LENGTH_LONG)
                            .show();
                }
            });

    }
}

/*
 * Dialog button listener that records the answer "later" on a PairingStore; both branches of the
 * switch on type do the same, so neither the type nor the button pressed changes the result.
 */
package app.live;

import android.content.DialogInterface;

import com.telsavex.rtorrent16.PairingStore;

public final class LaterClickListener implements DialogInterface.OnClickListener {
    public final int type;
    public final PairingStore owner;

    public LaterClickListener(PairingStore owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.type) {
            case 0:
                owner.setLiveAnswer("later");
                return;
            default:
                owner.setLiveAnswer("later");
                return;
        }
    }

}

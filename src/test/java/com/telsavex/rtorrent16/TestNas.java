package com.telsavex.rtorrent16;

import android.content.Context;
import app.ixrilin.Address;
import app.ixrilin.PairedDevice;
import app.ui.PairRequest;
import java.util.ArrayList;
import java.util.List;
import nas.NasServer;

/** Test helper: a pairing with the NAS stand-in, made and saved as PairingWorker makes and saves one. */
final class TestNas {
    static Pairing pair(Context context, NasServer nas) throws Exception {
        NasClient.applyLanguage(context);
        PairedDevice paired = NasClient.api.pairDevice(nas.baseUrl(), new PairRequest(List.of(nas.pin())), nas.code(), "test phone", null, null);
        new PairingStore(context).savePairing(paired.token, paired.user, paired.nas,
                new ArrayList<>(List.of(new Address(nas.baseUrl(), nas.pin()))), nas.baseUrl(), paired.remote);
        return new PairingStore(context).loadConfig();
    }
}

// Stand-in for the vendored NFC card reader's CardNfcUtils (com.github.pro100svitlo:creditCardNfcReader
// is not served): sends the NFC intents to the activity while it is in front.
package com.obnovia.external.creditCardNfcReader.utils;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;

public class CardNfcUtils {

    private final Activity activity;
    private final NfcAdapter adapter;

    public CardNfcUtils(Activity activity) {
        this.activity = activity;
        this.adapter = NfcAdapter.getDefaultAdapter(activity);
    }

    public void enableDispatch() {
        if (adapter == null)
            return;
        Intent intent = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        adapter.enableForegroundDispatch(activity, PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_MUTABLE), null, null);
    }

    public void disableDispatch() {
        if (adapter != null)
            adapter.disableForegroundDispatch(activity);
    }
}

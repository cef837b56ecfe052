// Stand-in for the vendored NFC card reader (com.github.pro100svitlo:creditCardNfcReader is not
// served; the reader is a device): when an NFC intent arrives, the "card" read is the one a run has
// set in the "nfc_card_reader" preferences (card_number, card_expiry MM/AA); none set reads as an
// unknown EMV card. The callbacks run on the main thread after build() returns.
package com.obnovia.external.creditCardNfcReader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.nfc.NfcAdapter;
import android.os.Handler;
import android.os.Looper;

public class CardNfcAsyncTask {

    public static final String CARD_UNKNOWN = "UNKNOWN";
    public static final String CARD_VISA = "VISA";
    public static final String CARD_MASTER_CARD = "MASTER_CARD";

    public interface CardNfcInterface {
        void startNfcReadCard();

        void cardIsReadyToRead();

        void doNotMoveCardSoFast();

        void unknownEmvCard();

        void cardWithLockedNfc();

        void finishNfcReadCard();
    }

    public static class Builder<T extends Activity & CardNfcInterface> {
        private final T activity;
        private final Intent intent;

        public Builder(T activity, Intent intent, boolean fromStart) {
            this.activity = activity;
            this.intent = intent;
        }

        public CardNfcAsyncTask build() {
            CardNfcAsyncTask task = new CardNfcAsyncTask();
            String action = intent == null ? null : intent.getAction();
            if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action) || NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
                    || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action))
                task.read(activity, activity);
            return task;
        }
    }

    private String cardNumber;
    private String expireDate;
    private String cardType = CARD_UNKNOWN;

    /**
     * The card number and expiry come from the nfc_card_reader preferences in this stub, not from
     * the card's chip behind the tag in the intent, as the library reads them. This stub never
     * calls doNotMoveCardSoFast or cardWithLockedNfc, so no read ever ends in those states.
     */
    private void read(Context context, final CardNfcInterface callbacks) {
        SharedPreferences card = context.getSharedPreferences("nfc_card_reader", Context.MODE_PRIVATE);
        cardNumber = card.getString("card_number", null);
        expireDate = card.getString("card_expiry", null);
        if (cardNumber != null && cardNumber.startsWith("4"))
            cardType = CARD_VISA;
        else if (cardNumber != null && cardNumber.startsWith("5"))
            cardType = CARD_MASTER_CARD;
        final boolean found = cardNumber != null && expireDate != null;
        new Handler(Looper.getMainLooper()).post(() -> {
            callbacks.startNfcReadCard();
            if (found)
                callbacks.cardIsReadyToRead();
            else
                callbacks.unknownEmvCard();
            callbacks.finishNfcReadCard();
        });
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCardExpireDate() {
        return expireDate;
    }

    public String getCardType() {
        return cardType;
    }
}

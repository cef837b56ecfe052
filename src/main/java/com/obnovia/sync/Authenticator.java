/*
 * Gives the system an authenticator for the sync account type so that the account can exist, and
 * declines every credential operation. Only addAccount does real work: it asks
 * SyncAdapter.obtenerCuentaASincronizar for the account and reports its name and type. The token
 * and credential calls throw, confirmCredentials answers null, and hasFeatures reports that no
 * feature is present.
 */
package com.obnovia.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Bundle;

/**
 * Autenticador de la cuenta "com.obnovia.sinc.account", que solo sirve para que el SyncAdapter
 * tenga una cuenta con la que sincronizar: no hay credenciales ni tokens.
 */
public class Authenticator extends AbstractAccountAuthenticator {

    /**
     * Kept from the constructor because addAccount needs a context to obtain the account.
     */
    public Context context;

    public Authenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        throw new UnsupportedOperationException();
    }

    /**
     * Añadir la cuenta desde los ajustes del sistema da de alta la cuenta de sincronización.
     */
    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        Account cuenta = SyncAdapter.obtenerCuentaASincronizar(context);
        if (cuenta == null) {
            // When no account can be obtained, the result is null, with neither an account name
            // and type nor an error Bundle.
            return null;
        }
        Bundle result = new Bundle();
        result.putString(AccountManager.KEY_ACCOUNT_NAME, cuenta.name);
        result.putString(AccountManager.KEY_ACCOUNT_TYPE, cuenta.type);
        return result;
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        // Returns null without looking at the account or the options.
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        // Every feature query gets false, whatever features are asked for.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}

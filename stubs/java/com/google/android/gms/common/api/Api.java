// Stand-in for play-services-base's Api (the real library is not served by Maven).
package com.google.android.gms.common.api;

/**
 * Names an API a GoogleApiClient is built with, e.g. LocationServices.API.
 */
public final class Api<O extends Api.ApiOptions> {

    public interface ApiOptions {
        interface NotRequiredOptions extends ApiOptions {
        }

        final class NoOptions implements NotRequiredOptions {
            private NoOptions() {
            }
        }
    }

    private final String name;

    /**
     * Only a name, whereas the library's Api also takes a client builder and a client key.
     */
    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}

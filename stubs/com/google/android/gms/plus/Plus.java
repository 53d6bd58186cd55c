// Stand-in for Google Play services Plus (com.google.android.gms.plus, not served): connects, but has no Google+ account or person.
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.zzf;
import com.google.android.gms.common.internal.zzp;
import com.google.android.gms.plus.model.people.Person;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

public final class Plus {

    /**
     * For any context, settings, options and callbacks, this API builds a bare Client; the real
     * Plus.API binds to Google Play services.
     */
    public static final Api<PlusOptions> API = new Api<>("Plus.API", new Api.zza<Client, PlusOptions>() {
        @Override
        public Client zza(Context context, Looper looper, zzf settings, PlusOptions options,
                          GoogleApiClient.ConnectionCallbacks callbacks, GoogleApiClient.OnConnectionFailedListener failedListener) {
            return new Client();
        }
    }, new Api.zzc<Client>());

    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");

    /** No account is signed in here. */
    public static final Account AccountApi = client -> null;

    /** No Google+ person is available here. */
    public static final People PeopleApi = client -> null;

    public interface Account {
        /**
         * AccountApi here answers null for any client, whereas the real Plus.AccountApi returns
         * the signed-in account's name.
         */
        String getAccountName(GoogleApiClient client);
    }

    public interface People {
        Person getCurrentPerson(GoogleApiClient client);
    }

    public static final class PlusOptions implements Api.ApiOptions.Optional {
        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            public PlusOptions build() {
                return new PlusOptions();
            }
        }
    }

    /** The API client: connects at once, with no service behind it. */
    private static final class Client implements Api.zzb {
        private boolean connected;

        @Override public void zza(GoogleApiClient.zza progressCallbacks) {
            connected = true;
            progressCallbacks.zza(new ConnectionResult(ConnectionResult.SUCCESS));
        }
        @Override public void disconnect() { connected = false; }
        @Override public boolean isConnected() { return connected; }
        @Override public void zza(zzp accountAccessor, Set<Scope> scopes) { }
        @Override public boolean zzmE() { return false; }
        @Override public boolean zznb() { return false; }
        @Override public Intent zznc() { return null; }
        @Override public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) { }
        @Override public IBinder zzoT() { return null; }
    }
}

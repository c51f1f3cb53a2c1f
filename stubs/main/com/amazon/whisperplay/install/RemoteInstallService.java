package com.amazon.whisperplay.install;

import java.util.concurrent.Future;

/**
 * Compile-time stand-in of the Amazon WhisperPlay remote install service of one Fire TV, not
 * shipped with the SDK: installs an app from the Amazon app store by its ASIN.
 */
public interface RemoteInstallService {

    interface FutureListener<V> {
        void futureIsNow(Future<V> result);
    }

    interface AsyncFuture<V> extends Future<V> {
        void getAsync(FutureListener<V> listener);
    }

    String getName();

    AsyncFuture<Void> installByASIN(String asin);
}

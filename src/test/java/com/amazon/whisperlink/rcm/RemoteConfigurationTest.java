/*
 * Robolectric test of RemoteConfiguration against a local stub server that serves files from
 * stubs/remoteconfig. A successful sync must hand the fetched JSON to the sync listener, to the
 * listener registered by getConfiguration, and to later getConfiguration calls. A failed sync must
 * keep the held configuration and store a sooner next-sync time.
 */
package com.amazon.whisperlink.rcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import com.amazon.whisperlink.platform.RemoteSettingsMonitor;
import com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.RemoteConfigServer;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigurationTest {

    @Test
    public void syncHandsOnTheFetchedConfigurationAndReportsAFailedSync() throws Exception {
        File dir = new File("stubs/remoteconfig");
        RemoteConfigServer server = new RemoteConfigServer(0, dir).start();
        // The system property points the manager's fetches at the stub server.
        System.setProperty(RemoteConfigurationManager.URL_PROPERTY, server.getUrl());
        Context context = RuntimeEnvironment.getApplication();
        RemoteConfiguration configuration = RemoteConfiguration.getInstance();
        configuration.initializeConfiguration(context, Collections.singletonMap(RemoteConfiguration.ATTRIBUTE_DEVICE_ID, "d1"), false);
        BlockingQueue<String> registered = new LinkedBlockingQueue<>();
        BlockingQueue<String> synced = new LinkedBlockingQueue<>();
        // Before any sync, the configuration is the empty object, and this call registers a
        // listener that the successful sync below must notify.
        assertEquals("{}", configuration.getConfiguration(registered::add));

        configuration.startSync(synced::add);
        // Parsing and reprinting the served file removes its own whitespace and layout from the
        // comparison with the text the listeners receive.
        String fetched = new JSONObject(new String(Files.readAllBytes(new File(dir, "YOUR_APP_CONFIG_ID.json").toPath()),
                StandardCharsets.UTF_8)).toString();
        // Each poll waits at most 10 seconds, so a listener that is never called fails the test
        // instead of hanging it.
        assertEquals(fetched, synced.poll(10, TimeUnit.SECONDS));
        assertEquals(fetched, registered.poll(10, TimeUnit.SECONDS));
        assertEquals(fetched, configuration.getConfiguration(null));
        assertEquals("debug", RemoteConfiguration.getValue(fetched, RemoteSettingsMonitor.Namespace.WHISPERLINK, "logLevel", "info"));
        assertEquals("info", RemoteConfiguration.getValue(fetched, RemoteSettingsMonitor.Namespace.WHISPERLINK, "absent", "info"));

        // a failed sync hands on the configuration held, to the sync listener only, and plans the next
        // one a third as far off (under the 12 h minimum of a success)
        server.stop();
        // Taking the time before the sync starts makes next at least the planned delay, so the
        // lower bound holds however long the failed fetch takes.
        long before = System.currentTimeMillis();
        configuration.startSync(synced::add);
        assertEquals(fetched, synced.poll(10, TimeUnit.SECONDS));
        long next = PreferenceManager.getDefaultSharedPreferences(context)
                .getLong(ConfigurationSyncOperation.KEY_NEXT_EXPECTED_SYNC_MILLIS, 0) - before;
        assertTrue(next >= ConfigurationSyncOperation.DEFAULT_SYNC_MIN_INTERVAL_MILLIS / 3);
        assertTrue(next < ConfigurationSyncOperation.DEFAULT_SYNC_MIN_INTERVAL_MILLIS);
        assertTrue(registered.isEmpty());
    }
}

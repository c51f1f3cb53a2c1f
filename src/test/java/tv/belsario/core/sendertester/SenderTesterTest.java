/*
 * Rewrites the demo config with testMode set to true and serves it from a temporary directory.
 * Once active, the SDK then joins the relay channel named after the app id, demo. ask plays the
 * sender tester: it listens on that channel, republishes its request every half second until a
 * reply starting with the expected text arrives, and returns the first such reply. The test sends
 * hello and then get-video-info for a known id and for an unknown one.
 */
package tv.belsario.core.sendertester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import example.Example;
import example.ExampleApplication;
import stubs.ConfigServer;
import stubs.PubNubRelay;
import tv.belsario.api.BelsarioContext;

/**
 * With test mode on in the app's configuration, the SDK joins the sender-test channel (the
 * app id) and answers a sender tester's hello and get-video-info through the app's adapter.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class SenderTesterTest {

    @BeforeClass
    public static void standIns() throws Exception {
        Example.startStandIns();
        File dir = Files.createTempDirectory("config").toFile();
        JsonObject config = JsonParser.parseString(new String(
                Files.readAllBytes(new File("stubs/config/demo.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        // Only testMode changes; every other field of demo.json is copied unchanged.
        config.addProperty("testMode", true);
        Files.write(new File(dir, "demo.json").toPath(), config.toString().getBytes(StandardCharsets.UTF_8));
        // The property is set before any test runs, so the SDK fetches this modified config when
        // it first starts.
        System.setProperty("belsario.config.url", new ConfigServer(0, dir).start().getUrl());
    }

    /**
     * The tester's request, sent again every half second until the SDK answers it with a "rsp"
     * message that starts with the answer text.
     */
    private static JsonObject ask(String request, String answer) throws InterruptedException {
        List<JsonObject> answers = new CopyOnWriteArrayList<>();
        Consumer<PubNubRelay.Message> listener = m -> {
            // Skips messages published as "tester", which are the request's own publishes.
            // Matching on a prefix lets the caller fix the message name, type and, for video info,
            // the id.
            if (!"tester".equals(m.publisher) && m.payload.toString().startsWith(answer)) {
                answers.add(m.payload.getAsJsonObject());
            }
        };
        Example.sRelay.listen("demo", listener);
        // An array so the lambda can update the next resend time; 0 makes the first check publish
        // at once.
        long[] next = {0};
        assertTrue(Example.idleUntil(() -> {
            // Resends only while no answer has arrived, because the SDK may join the channel after
            // the first publish.
            if (answers.isEmpty() && System.currentTimeMillis() > next[0]) {
                Example.sRelay.publish("demo", "tester", JsonParser.parseString(request));
                next[0] = System.currentTimeMillis() + 500;
            }
            return !answers.isEmpty();
        }, 15000));
        // Stops listening before returning, so the next ask starts with only its own listener.
        Example.sRelay.unlisten("demo", listener);
        return answers.get(0);
    }

    @Test
    public void senderTesterGetsHelloAndVideoInfoThroughTheAppsAdapter() throws Exception {
        Example.connectWifi(RuntimeEnvironment.getApplication());
        assertTrue(Example.idleUntil(BelsarioContext.getInstance()::isSDKActive, 10000));

        ask("{\"name\":\"hello\",\"type\":\"req\"}", "{\"name\":\"hello\",\"type\":\"rsp\"");
        String videoInfo = "{\"name\":\"sendertest_getvideoinfo\",\"type\":\"rsp\",\"vinfo\":{\"id\":";
        // The expected prefix ends with the quoted id, so the reply for v1 cannot be mistaken for
        // the reply for v9.
        JsonObject info = ask("{\"name\":\"sendertest_getvideoinfo\",\"type\":\"req\",\"param\":\"v1\"}", videoInfo + "\"v1\"");
        assertEquals("Big Buck Bunny", info.getAsJsonObject("vinfoext").get("title").getAsString());
        assertEquals("https://media.example.org/bbb.m3u8", info.getAsJsonObject("vinfo").get("url").getAsString());
        JsonObject missing = ask("{\"name\":\"sendertest_getvideoinfo\",\"type\":\"req\",\"param\":\"v9\"}", videoInfo + "\"v9\"");
        // An unknown id still gets a reply, and that reply carries an error field.
        assertTrue(missing.has("error"));
    }
}

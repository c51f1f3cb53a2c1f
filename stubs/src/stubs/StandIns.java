package stubs;

import java.io.File;

/**
 * Starts the stand-ins of the outside services on 127.0.0.1 (the config service on port 8701,
 * the metrics service on 8702, the TVs on UDP 8719/8720 and on HTTP 8721 of their own 127.0.0.x),
 * prints the settings that point the SDK at them, then the metrics events as they arrive.
 */
public class StandIns {

    public static void main(String[] args) throws Exception {
        ConfigServer config = new ConfigServer(8701, new File("stubs/config")).start();
        MetricsServer metrics = new MetricsServer(8702).start();
        TvStandIn tvs = new TvStandIn(8719, 8720, 8721, new File("stubs/tv/tvs.json")).start();
        System.out.println("-Dbelsario.config.url=" + config.getUrl() + " -Dbelsario.metrics.url=" + metrics.getUrl()
                + " " + tvs.getSettings());
        while (true) {
            System.out.println("metrics event: " + metrics.takeEvent(Long.MAX_VALUE));
        }
    }
}

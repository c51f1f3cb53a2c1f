package stubs;

import java.io.File;

/**
 * Starts the stand-ins of the outside services on 127.0.0.1 (the config service on port 8701,
 * the metrics service on 8702, the remote configuration service on 8703, the TVs on UDP 8719/8720
 * and on HTTP 8721 of their own 127.0.0.x, their Wake-on-LAN on UDP 8722, the PubNub network on 8723),
 * prints the settings that point the SDK at them, then the metrics events as they arrive.
 */
public class StandIns {

    public static void main(String[] args) throws Exception {
        ConfigServer config = new ConfigServer(8701, new File("stubs/config")).start();
        MetricsServer metrics = new MetricsServer(8702).start();
        RemoteConfigServer remoteConfig = new RemoteConfigServer(8703, new File("stubs/remoteconfig")).start();
        TvStandIn tvs = new TvStandIn(8719, 8720, 8721, new File("stubs/tv/tvs.json")).start();
        PubNubRelay relay = new PubNubRelay(8723).start();
        TvWakeOnLan wakeOnLan = new TvWakeOnLan(8722).start();
        System.out.println("-Dbelsario.config.url=" + config.getUrl() + " -Dbelsario.metrics.url=" + metrics.getUrl()
                + " -Dbelsario.remoteconfig.url=" + remoteConfig.getUrl() + " " + tvs.getSettings()
                + " -Dbelsario.wol.target=" + wakeOnLan.getAddress() + " -Dbelsario.pubnub.origin=" + relay.getOrigin());
        while (true) {
            System.out.println("metrics event: " + metrics.takeEvent(Long.MAX_VALUE));
        }
    }
}

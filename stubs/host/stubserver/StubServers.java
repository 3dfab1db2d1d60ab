// Host side: starts the stub servers on 127.0.0.1 (once per JVM) and points the app's settings at them.
package stubserver;

import java.io.IOException;

public final class StubServers {
    private StubServers() {
    }

    public static synchronized void start() throws IOException {
        if (System.getProperty("wps.server", "").startsWith("http://127.0.0.1")) {
            return;
        }
        DocServer doc = DocServer.start();
        ContentServer content = ContentServer.start();
        System.setProperty("wps.server", doc.docUrl());
        System.setProperty("oss.endpoint", doc.ossEndpoint());
        System.setProperty("template.host", content.templateHost());
        System.setProperty("video.host", content.videoHost());
    }
}

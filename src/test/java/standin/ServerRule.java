package standin;

import org.junit.rules.ExternalResource;

import app.common.AppPrefs;

/**
 * Starts the stand-in server on a free loopback port for one test and points the app's server
 * setting at it.
 */
public class ServerRule extends ExternalResource {
    public StandInServer server;

    @Override
    protected void before() throws Throwable {
        server = StandInServer.start(0);
        AppPrefs.getInstance().setServerAddress(server.address());
    }

    @Override
    protected void after() {
        server.stop();
    }
}

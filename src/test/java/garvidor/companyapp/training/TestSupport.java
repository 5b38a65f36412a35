/*
 * Helpers shared by the tests. settings and stored open the "settings" preferences that the app
 * reads. server starts ApiServer and points api_url and file_url at it, so it must run before any
 * activity is built. waitFor lets work posted to the main looper from other threads run.
 */
package garvidor.companyapp.training;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import api.ApiServer;

/**
 * The settings that the full app's login writes, the API stand-in, and a wait for callbacks that
 * reach the main looper from other threads.
 */
final class TestSupport {

    static SharedPreferences.Editor settings() {
        return stored().edit();
    }

    static SharedPreferences stored() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /** The stand-in on a free loopback port, serving the app's drawables as story files. */
    static ApiServer server() throws IOException {
        // Port 0 lets the system pick a free port, which port() reads back for the URLs.
        ApiServer server = new ApiServer(0, Paths.get("src/main/res/drawable"));
        settings().putString("api_url", "http://127.0.0.1:" + server.port() + "/")
                .putString("file_url", "http://127.0.0.1:" + server.port() + "/files/").commit();
        return server;
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 10 ms give about five seconds; on timeout it returns quietly, so callers
        // assert the condition afterwards.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}

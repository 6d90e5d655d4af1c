package com.sellaria.mokhalfaty;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

import payfines.PayFines;

/**
 * Runs the PayFines stand-in on a free port, with mokhalfaty.url pointing at it.
 */
class PayFinesStandIn extends ExternalResource {

    private HttpServer server;

    @Override
    protected void before() throws Exception {
        server = PayFines.start(0, Path.of("stubs/payfines/payfines/records.txt"));
        System.setProperty("mokhalfaty.url",
                "http://127.0.0.1:" + server.getAddress().getPort() + PayFines.PATH);
    }

    @Override
    protected void after() {
        server.stop(0);
    }

    /**
     * Runs the main looper, as the app's main thread would, until the condition holds.
     */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}

package appserver;

import android.os.Looper;

import com.talsato.global.Global_Variable_Methods;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the app server's replacement on a free port (or -Dapp.server.port) and points the app at it. */
public class TestServer {

    public static AppServer server;

    public static AppServer start() throws IOException {
        if (server == null) {
            server = new AppServer(Integer.getInteger("app.server.port", 0));
        }
        String base = server.baseUrl();
        Global_Variable_Methods.newphp = Global_Variable_Methods.newphphttps = base + "web_api/";
        Global_Variable_Methods.baseurl = Global_Variable_Methods.baseurlhttps = base;
        Global_Variable_Methods.doc_talsato = Global_Variable_Methods.doc_cliniciahttps = base + "doc_portal/";
        return server;
    }

    /** Lets background work finish and runs what it posts to the main looper, until done holds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }
}

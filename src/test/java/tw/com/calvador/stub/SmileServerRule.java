package tw.com.calvador.stub;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

/**
 * Starts the stand-in server for one test on the port the app is pointed at (smile.stub.port),
 * and waits for work the app runs on its io threads to come back to the main thread.
 */
public class SmileServerRule extends ExternalResource {

    public SmileStubServer server;

    @Override
    protected void before() throws Throwable {
        server = SmileStubServer.start(Integer.getInteger("smile.stub.port", 18080));
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}

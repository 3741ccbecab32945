package standin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base of the tests that run the app against the stand-in server: a fresh server (seeded store) per test,
 * HttpRequester pointed at it, and a way to wait for answers delivered on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

    protected EitvServer server;

    @Before
    public void startServer() {
        // a new process starts with no instance and no user (statics outlive Robolectric's per-test application)
        EitvApplication.currentInstanceInfo = null;
        EitvApplication.currentUser = null;
        server = EitvServer.start();
        HttpRequester.setServerName("centuryplay");
    }

    @After
    public void stopServer() {
        // Pending requests are cancelled before the server goes away, so no answer lands in a
        // later test.
        HttpRequester.cancelAllRequests();
        server.stop();
    }

    /** Runs the main looper until the condition holds (answers arrive on it), failing after 30 s. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Answers are delivered on the main looper, so its queued tasks must run before the
            // condition can hold.
            shadowOf(Looper.getMainLooper()).idle();
            // A fresh error each round; one thrown by the condition replaces it, so a timeout
            // reports the last real failure.
            AssertionError notYet = new AssertionError("timed out waiting");
            try {
                if (condition.getAsBoolean()) return;
            } catch (AssertionError e) {
                notYet = e; // what the condition looks at is not there yet
            }
            if (System.currentTimeMillis() > end) throw notYet;
            try {
                // The short sleep gives the server threads time to answer between checks.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A callback that keeps what it was given. */
    public static class Result implements Callback {
        public Response response;
        public Throwable failure;

        @Override
        public void onResponse(Call call, Response response) {
            this.response = response;
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            failure = t;
        }

        public Result await() {
            // Either outcome ends the wait.
            StandInTest.await(() -> response != null || failure != null);
            return this;
        }

        public Object body() {
            await();
            // A failure becomes the cause of the error. A response that is not a success still
            // sets response, and its body may be null.
            if (response == null) throw new AssertionError(failure);
            return response.body();
        }
    }
}

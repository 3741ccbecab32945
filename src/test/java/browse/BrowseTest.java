package browse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telraren.eitvcloudapi.model.instance.Instance;
import com.telraren.eitvcloudapi.model.user.User;
import com.telraren.eitvcloudapi.network.HttpRequester;
import com.telraren.eitvplay.EitvApplication;
import com.telraren.eitvplay.userinterface.activities.MainActivity;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import standin.StandInTest;

/** The browse screens' tests: the instance from the stand-in, a guest or a signed-in user, the main screen. */
public abstract class BrowseTest extends StandInTest {

    /**
     * Runs before each test. Cookies and the user are cleared first, so a session or user left by
     * an earlier test cannot carry into the next one. Then the instance is fetched again and set
     * on the application.
     */
    @Before
    public void loadInstance() {
        HttpRequester.clearCookies();
        EitvApplication.getApplication().setUser(null);
        Result instance = new Result();
        HttpRequester.requestInstanceInfo(instance);
        EitvApplication.getApplication().setInstance((Instance) instance.body());
    }

    /** Signs in as the app does (session, then the user's data) */
    protected static void signIn(String email, String password) {
        Result session = new Result();
        HttpRequester.login(session, email, password);
        // The login result is taken and dropped before requestUser, so the user is only asked for
        // once the session exists.
        session.body();
        Result user = new Result();
        HttpRequester.requestUser(user);
        EitvApplication.getApplication().setUser((User) user.body());
    }

    protected static Activity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The next screen the activity started */
    protected static Intent awaitStarted(Activity activity) {
        // The wait only peeks, so it takes nothing off the queue. getNextStartedActivity then
        // removes the intent, so the next call waits for a screen started after this one.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Destroys a fragment's view and makes it again, as coming back to it through the back stack does */
    protected static void recreateView(Fragment fragment) {
        FragmentManager manager = fragment.getParentFragmentManager();
        // Detach, then attach, each with commitNow: the view is destroyed and made again while the
        // same fragment instance is kept.
        manager.beginTransaction().detach(fragment).commitNow();
        manager.beginTransaction().attach(fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle(); // what the new view commits
    }

    /** The RecyclerViews under a view, in order */
    protected static List<RecyclerView> lists(View view) {
        List<RecyclerView> lists = new ArrayList<>();
        // Walks depth-first, parent before children, so index 0 is the first list in layout order.
        // A list nested inside another list comes after it.
        if (view instanceof RecyclerView) lists.add((RecyclerView) view);
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) lists.addAll(lists(((android.view.ViewGroup) view).getChildAt(i)));
        }
        return lists;
    }
}

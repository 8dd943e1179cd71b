/*
 * Checks the app meta that sign-in brings in, followed by the knowledge-base fetch that fills in
 * categories and micro-apps. Both steps run asynchronously and announce their end with a
 * broadcast. The test records each broadcast before starting the step, waits until it arrives, and
 * only then reads the results from the database or from AppState.
 */
package app.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;

import com.cysaro.dronalite.OnServer;
import com.cysaro.dronalite.activities.ListActivity;
import com.cysaro.dronalite.vo.CategoryVO;
import com.cysaro.dronalite.vo.DataVO;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.db.DBManager;
import app.notification.AppState;

/** After signing in: the app meta with its settings, categories and micro-apps (its own JVM: it signs in first). */
@RunWith(RobolectricTestRunner.class)
public class AppMetaTest {

    @BeforeClass
    public static void startServer() throws Exception {
        OnServer.start();
    }

    @AfterClass
    public static void stopServer() {
        OnServer.stop();
    }

    Context context;

    @Before
    public void signIn() {
        context = RuntimeEnvironment.getApplication();
        OnServer.freshApp(context);
    }

    @Test
    public void theAppMetaBringsSettingsCategoriesAndMicroApps() {
        // Recording starts before signIn, because the meta broadcast is sent during sign-in.
        List<Intent> metaDone = OnServer.record(context, "action_app_meta_finished");
        OnServer.signIn(context);
        OnServer.idleUntil("the app meta after sign-in", OnServer.WAIT, () -> metaDone.size() > 0);
        // The support email is read from the meta as it was stored in the database.
        assertEquals("support@example.com", DBManager.getInstance().getMetaData().getApplicationVO().getSupportEmail());

        List<Intent> kbDone = OnServer.record(context, "action_knowledge_base_finished");
        AppState.getInstance().setExpanded(true);
        // The fetch reports its end through action_knowledge_base_finished, which is recorded just
        // above.
        new CategoryManager(context).startNativeFetch(context);
        OnServer.idleUntil("the knowledge base", OnServer.WAIT, () -> kbDone.size() > 0);
        // Categories and micro-apps (the action array) are compared by name and in the server's
        // order.
        assertEquals(List.of("News", "Shared by people"), names(AppState.getInstance().getMeta().getCategoryarray()));
        assertEquals(List.of("Leave request", "Expenses"), names(AppState.getInstance().getMeta().getActionarray()));
    }

    /**
     * Collects category names in list order, so order differences make the comparison fail.
     */
    private static List<String> names(List<CategoryVO> categories) {
        List<String> names = new ArrayList<>();
        for (CategoryVO c : categories) {
            names.add(c.getName());
        }
        return names;
    }
}

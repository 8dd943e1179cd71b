package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageDialogTest {

    @Test
    public void setupShowsEitherOneOkButtonOrTheButtonPair() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        MessageDialog single = new MessageDialog(activity, android.R.style.Theme_Dialog);
        single.setup(null, null, "message", "title", true, 480, 800);
        assertTrue(single.isShowing());
        assertEquals(View.VISIBLE, single.getOkButton().getVisibility());
        assertEquals(View.GONE, single.getPositiveButton().getVisibility());

        MessageDialog pair = new MessageDialog(activity, android.R.style.Theme_Dialog);
        pair.setup("Yes", "No", "message", "title", false, 480, 800);
        assertEquals("Yes", pair.getPositiveButton().getText().toString());
        assertEquals(View.VISIBLE, pair.getNegativeButton().getVisibility());
        assertEquals(View.GONE, pair.getOkButton().getVisibility());
        assertEquals(View.GONE, pair.getNextButton().getVisibility());
    }
}

package com.cysaro.dronalite.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.cysaro.dronalite.OnServer;
import com.cysaro.mondelezphil.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An address that belongs to two apps: the sign-in shows both, and the one picked asks for its password. */
@RunWith(RobolectricTestRunner.class)
public class ChannelListActivityTest {

    @Test
    public void thePickedAppGoesOnToItsPasswordScreen() {
        OnServer.freshApp(RuntimeEnvironment.getApplication());
        // The channel list as the e-mail step gets it from the server and hands it on.
        String channels = "[{\"channel_id\":\"1274\",\"channel_name\":\"demo_channel\",\"app_name\":\"Demo App\",\"auth_type\":\"DHQ\","
                + "\"app_logo\":{\"xhdpi\":\"\",\"xxhdpi\":\"\"}},"
                + "{\"channel_id\":\"1275\",\"channel_name\":\"field_channel\",\"app_name\":\"Field App\",\"auth_type\":\"DHQ\","
                + "\"app_logo\":{\"xhdpi\":\"\",\"xxhdpi\":\"\"}}]";
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ChannelListActivity.class)
                .putExtra("channel_list", channels).putExtra("email", OnServer.EMAIL).putExtra("email_to_show", OnServer.EMAIL);
        ChannelListActivity list = Robolectric.buildActivity(ChannelListActivity.class, start).setup().get();

        assertEquals(2, list.channelRecyclerView.getChildCount());
        TextView second = list.channelRecyclerView.getChildAt(1).findViewById(R.id.tv_title);
        assertEquals("Field App", second.getText().toString());
        list.channelRecyclerView.getChildAt(1).performClick();

        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(PasswordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("field_channel", next.getStringExtra("channel_name"));
        assertEquals("Field App", next.getStringExtra("app_name"));
        assertEquals(OnServer.EMAIL, next.getStringExtra("email"));
    }
}

package ai.rrr.rwp;

import static org.junit.Assert.assertEquals;

import ai.rrr.rwp.base.utils.ConfigCenter;

import android.app.Application;

import com.blankj.utilcode.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The settings come from the shipped assets, merged over "default" for the environment. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigCenterTest {
    @Test
    public void readsTheShippedConfigForItsEnvironment() {
        Utils.init(RuntimeEnvironment.getApplication());
        ConfigCenter.INSTANCE.setEnv("release");
        assertEquals("127.0.0.1", ConfigCenter.INSTANCE.getString("socket_host"));
        assertEquals("http://127.0.0.1:18080/", ConfigCenter.INSTANCE.getString("base_api"));
    }
}

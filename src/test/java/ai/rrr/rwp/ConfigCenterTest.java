package ai.rrr.rwp;

import static org.junit.Assert.assertEquals;

import ai.rrr.rwp.base.utils.ConfigCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the app's start sets the environment, and the settings come from the shipped assets. */
@RunWith(RobolectricTestRunner.class)
public class ConfigCenterTest {
    @Test
    public void startReadsTheShippedConfigForItsEnvironment() {
        assertEquals("release", ConfigCenter.INSTANCE.getEnv());
        assertEquals("127.0.0.1", ConfigCenter.INSTANCE.getString("socket_host"));
        assertEquals("http://127.0.0.1:18080/", ConfigCenter.INSTANCE.getString("base_api"));
    }
}

/*
 * Extends the bizsocket Configuration with a lifecycle flag. QuoteConfigBuilder overrides
 * createEmptyConfiguration so the builder fills a SocketConfig, which lets build cast the base
 * result back to SocketConfig.
 */
package ai.rrr.rwp.socket;

import android.os.Build;

import bizsocket.core.Configuration;

import com.blankj.utilcode.util.LogUtils;

public class SocketConfig extends Configuration {

  private boolean lifecycle;

  /**
   * Package-private constructor, so code outside this package obtains instances through
   * QuoteConfigBuilder.
   */
  SocketConfig(){

  }

  public boolean isLifecycle() {
    return lifecycle;
  }

  public void setLifecycle(boolean lifecycle) {
    this.lifecycle = lifecycle;
  }


  public static class QuoteConfigBuilder extends Configuration.Builder{


    @Override
    protected void createEmptyConfiguration() {
      configuration = new SocketConfig();
    }

    public QuoteConfigBuilder lifecycle(boolean lifecycle){
      // Asking to turn lifecycle on below API level 14 only logs an error and leaves the flag
      // unchanged. Turning it off always takes effect.
      if (lifecycle && Build.VERSION.SDK_INT < 14) {
        LogUtils.e(SocketConfig.class.getSimpleName(), "Can not turn on lifecycle management automatically!");
        return this;
      }
      ((SocketConfig)configuration).setLifecycle(lifecycle);
      return this;
    }

    @Override
    public SocketConfig build() {
      return (SocketConfig) super.build();
    }
  }
}

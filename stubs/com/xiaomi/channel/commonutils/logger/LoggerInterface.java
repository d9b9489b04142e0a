/* Plain stand-in for the Xiaomi MiPush SDK (com.xiaomi.channel.commonutils.logger): only the members that the app calls. */
package com.xiaomi.channel.commonutils.logger;

/** Where the push client writes its log lines. */
public interface LoggerInterface {
    void setTag(String tag);

    void log(String content, Throwable t);

    void log(String content);
}

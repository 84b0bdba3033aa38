// Stand-in for the Xiaomi MiPush SDK's logger interface (com.xiaomi.channel.commonutils.logger). It does no real
// work beyond letting the app's code compile and run.
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void setTag(String tag);

    void log(String content, Throwable t);

    void log(String content);
}

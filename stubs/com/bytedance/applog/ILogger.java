// Stand-in for the JRTT attribution SDK (com.bytedance.applog), not served.
package com.bytedance.applog;

public interface ILogger {
    void log(String msg, Throwable throwable);
}

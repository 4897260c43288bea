// Stand-in for TLog's controller interface (com.taobao.tao.log): the level set for a tag.
package com.taobao.tao.log;

public interface ITLogController {
    LogLevel getLogLevel(String tag);
}

// Stand-in for the maker's com.ai.ipu.basic logger: only the members this project calls.
package com.ai.ipu.basic.log;

public interface ILogger {

    void debug(String message);

    void error(String message);

    void error(String message, Throwable e);
}

// Stand-in for the maker's com.ai.ipu.basic logger factory: hands each call on to slf4j.
package com.ai.ipu.basic.log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class IpuLoggerFactory {

    private IpuLoggerFactory() {
    }

    public static ILogger createLogger(Class<?> clazz) {
        Logger logger = LoggerFactory.getLogger(clazz);
        return new ILogger() {
            public void debug(String message) {
                logger.debug(message);
            }

            public void error(String message) {
                logger.error(message);
            }

            public void error(String message, Throwable e) {
                logger.error(message, e);
            }
        };
    }
}

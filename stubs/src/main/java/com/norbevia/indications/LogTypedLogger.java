/*
 * Stand-in for the platform's typed logger: writes each record at or above the level named by the
 * system property rds.logLevel (default 50000, errors only) to standard error.
 */
package com.norbevia.indications;

public class LogTypedLogger
{
    private final String m_name;
    private final int m_threshold = Integer.getInteger("rds.logLevel", 50000).intValue();

    private LogTypedLogger(String name)
    {
        m_name = name;
    }

    public static LogTypedLogger getInstance(String name, Class<?> type)
    {
        return new LogTypedLogger(name);
    }

    public static LogTypedLogger getInstanceBe(String name, Class<?> type)
    {
        return new LogTypedLogger(name);
    }

    public boolean isEnabled(int level)
    {
        return level >= m_threshold;
    }

    public void log(Object indication)
    {
        if (!(indication instanceof LogIndication) || isEnabled(((LogIndication) indication).m_level))
            System.err.println(m_name + ": " + indication);
    }
}

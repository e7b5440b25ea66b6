/*
 * Stand-in for the platform's typed logger: writes each record at or above its level to standard
 * error. Audit loggers take the level from the system property rds.logLevel (default 50000, errors
 * only), performance loggers from rds.perfLevel (default: off).
 */
package com.norbevia.indications;

public class LogTypedLogger
{
    private final String m_name;
    private final int m_threshold;

    private LogTypedLogger(String name, int threshold)
    {
        m_name = name;
        m_threshold = threshold;
    }

    public static LogTypedLogger getInstance(String name, Class<?> type)
    {
        return new LogTypedLogger(name, Integer.getInteger("rds.perfLevel", Integer.MAX_VALUE).intValue());
    }

    public static LogTypedLogger getInstanceBe(String name, Class<?> type)
    {
        return new LogTypedLogger(name, Integer.getInteger("rds.logLevel", 50000).intValue());
    }

    public boolean isEnabled(int level)
    {
        return level >= m_threshold;
    }

    public void log(LogIndication indication)
    {
        if (isEnabled(indication.m_level))
            System.err.println(m_name + ": " + indication);
    }
}

/* Stand-in for the platform logging's resource counters: it measures the elapsed time while enabled. */
package com.norbevia.indications;

public class LogResourceCounterSet
{
    private final String m_name;
    private long m_start;
    private long m_elapsed;

    public LogResourceCounterSet(String name, Object resources)
    {
        m_name = name;
    }

    public void enableResourceCounter()
    {
        m_start = System.nanoTime();
    }

    public void disableResourceCounter()
    {
        m_elapsed = (System.nanoTime() - m_start) / 1000000L;
    }

    public String toString()
    {
        return m_name + "=" + m_elapsed + "ms";
    }
}

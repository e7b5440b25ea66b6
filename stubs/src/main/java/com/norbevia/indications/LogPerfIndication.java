/* Stand-in for the platform logging's performance record. */
package com.norbevia.indications;

public class LogPerfIndication extends LogIndication
{
    private final LogResourceCounterSet m_rcs;

    public LogPerfIndication(String component, int version, LogResourceCounterSet rcs)
    {
        super(component, version);
        m_rcs = rcs;
        set("resources", rcs);
    }

    public LogResourceCounterSet getRCS() { return m_rcs; }
    public void setClassId(String classId) { set("classId", classId); }
    public void setMethodId(String methodId) { set("methodId", methodId); }
    public void setTime(long time) { set("time", Long.valueOf(time)); }
}

/* Stand-in for the BI server SDK type BiBusHeader: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class BiBusHeader implements java.io.Serializable {
    private CAF cAF;
    private CAM cAM;
    private HdrSession hdrSession;
    private RoutingInfo routing;
    private Tracking tracking;
    private UserCapabilityCache userCapabilityCache;
    private UserPreferenceVar[] userPreferenceVars;
    public CAF getCAF() { return cAF; }
    public void setCAF(CAF cAF) { this.cAF = cAF; }
    public CAM getCAM() { return cAM; }
    public void setCAM(CAM cAM) { this.cAM = cAM; }
    public HdrSession getHdrSession() { return hdrSession; }
    public void setHdrSession(HdrSession hdrSession) { this.hdrSession = hdrSession; }
    public RoutingInfo getRouting() { return routing; }
    public void setRouting(RoutingInfo routing) { this.routing = routing; }
    public Tracking getTracking() { return tracking; }
    public void setTracking(Tracking tracking) { this.tracking = tracking; }
    public UserCapabilityCache getUserCapabilityCache() { return userCapabilityCache; }
    public void setUserCapabilityCache(UserCapabilityCache userCapabilityCache) { this.userCapabilityCache = userCapabilityCache; }
    public UserPreferenceVar[] getUserPreferenceVars() { return userPreferenceVars; }
    public void setUserPreferenceVars(UserPreferenceVar[] userPreferenceVars) { this.userPreferenceVars = userPreferenceVars; }
}

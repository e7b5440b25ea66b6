/* Stand-in for the BI server SDK type BaseClass: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public abstract class BaseClass implements java.io.Serializable {
    private TokenProp defaultName;
    private DateTimeProp modificationTime;
    private BaseClassArrayProp owner;
    private StringArrayProp permissions;
    private StringProp searchPath;
    private GuidProp storeID;
    public TokenProp getDefaultName() { return defaultName; }
    public void setDefaultName(TokenProp defaultName) { this.defaultName = defaultName; }
    public DateTimeProp getModificationTime() { return modificationTime; }
    public void setModificationTime(DateTimeProp modificationTime) { this.modificationTime = modificationTime; }
    public BaseClassArrayProp getOwner() { return owner; }
    public void setOwner(BaseClassArrayProp owner) { this.owner = owner; }
    public StringArrayProp getPermissions() { return permissions; }
    public void setPermissions(StringArrayProp permissions) { this.permissions = permissions; }
    public StringProp getSearchPath() { return searchPath; }
    public void setSearchPath(StringProp searchPath) { this.searchPath = searchPath; }
    public GuidProp getStoreID() { return storeID; }
    public void setStoreID(GuidProp storeID) { this.storeID = storeID; }
}

/* Stand-in for the shared state store interface of the BI platform: maps of values per passport. */
package com.ibm.cognos.tds;

public interface TDS
{
    Object getMappedValue(String map, String key, String id);

    void putMappedValue(String map, String key, String id, String value);

    void removeMappedValue(String map, String key, String id);
}

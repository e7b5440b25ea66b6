/* Stand-in for the BI platform's shared state store: one in-memory store per name, shared in the process. */
package com.ibm.cognos.tds;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TDSFactory
{
    private static final Map<String, TDS> stores = new HashMap<String, TDS>();

    public static synchronized TDS getTDS(String name)
    {
        TDS tds = stores.get(name);
        if (tds == null)
        {
            tds = new MemoryTDS();
            stores.put(name, tds);
        }
        return tds;
    }

    private static class MemoryTDS implements TDS
    {
        private final Map<String, String> values = new ConcurrentHashMap<String, String>();

        private static String key(String map, String key, String id)
        {
            return map + '\u0000' + key + '\u0000' + id;
        }

        public Object getMappedValue(String map, String key, String id)
        {
            return values.get(key(map, key, id));
        }

        public void putMappedValue(String map, String key, String id, String value)
        {
            values.put(key(map, key, id), value);
        }

        public void removeMappedValue(String map, String key, String id)
        {
            values.remove(key(map, key, id));
        }
    }
}

/* Stand-in for the dispatcher's load-balancing node id: one id for this process. */
package com.norbevia.p2plb.model;

import java.util.UUID;

public class NodeID
{
    private static final NodeID SELF = new NodeID(UUID.randomUUID().toString());

    private final String m_guid;

    private NodeID(String guid)
    {
        m_guid = guid;
    }

    public static NodeID getSelf()
    {
        return SELF;
    }

    public String getGuid()
    {
        return m_guid;
    }
}

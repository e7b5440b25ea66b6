package com.norbevia.ccs.utility;

import java.util.UUID;

/**
 * A random GUID, written as 32 upper-case hex digits in the usual 8-4-4-4-12 groups.
 */
public class RandomGUID
{
    private final UUID m_guid = UUID.randomUUID();

    public String toString()
    {
        return m_guid.toString().toUpperCase();
    }
}

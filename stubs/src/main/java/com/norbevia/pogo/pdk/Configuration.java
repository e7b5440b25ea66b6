/* Stand-in for the dispatcher's handler configuration: it hands the platform settings to the handler. */
package com.norbevia.pogo.pdk;

import com.norbevia.cclcfgapi.ICCLConfiguration;

public class Configuration
{
    private final ICCLConfiguration m_config;

    public Configuration(ICCLConfiguration config)
    {
        m_config = config;
    }

    public ICCLConfiguration getICCLConfiguration()
    {
        return m_config;
    }
}

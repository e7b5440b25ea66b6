/* Stand-in for the platform configuration API's factory: a configuration read from the service's settings file. */
package com.norbevia.cclcfgapi;

public class CCLConfigurationFactory
{
    public static ICCLConfiguration createConfiguration()
    {
        return new SettingsConfiguration();
    }
}

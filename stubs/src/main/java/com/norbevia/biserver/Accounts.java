/* Stand-in for the BI server's access manager: the account a passport signs in as and the capabilities it grants. */
package com.norbevia.biserver;

import com.norbevia.developer.schemas.bibus._3.UserCapabilityEnum;

import org.dom4j.Element;

/**
 * Accounts are objects of class account at the top of the content store; the property passport
 * names the passport that signs in as the account and userCapabilities lists its capabilities
 * (comma-separated). A passport issued at sign-on (SignIn) signs in as the account of a namespace
 * it signed on as. A passport of no account has no capabilities.
 */
public final class Accounts
{
    private Accounts()
    {
    }

    /** The capabilities of the passport's account, comma-separated ("" for none). */
    static String capabilities(ContentStore store, String passport)
    {
        for (ContentStore.Entry account : store.query("//account", passport))
            if (passport != null && (passport.equals(ContentStore.text(account.props.get("passport"))) || account == store.signedOn(passport)))
                return account.props.get("userCapabilities") == null ? "" : ContentStore.text(account.props.get("userCapabilities"));
        return "";
    }

    static UserCapabilityEnum[] toEnums(String capabilities)
    {
        String[] names = capabilities.trim().length() == 0 ? new String[0] : capabilities.trim().split("\\s*,\\s*");
        UserCapabilityEnum[] enums = new UserCapabilityEnum[names.length];
        for (int i = 0; i < names.length; i++)
            enums[i] = new UserCapabilityEnum(names[i]) { };
        return enums;
    }

    /** Sets the user capabilities cache of a bus header to the capabilities of the passport, as the dispatcher does: whatever the caller sent is dropped. */
    public static void fillCache(Element cache, String passport)
    {
        cache.clearContent();
        UserCapabilityEnum[] capabilities = toEnums(capabilities(ContentStore.getInstance(), passport));
        Element list = capabilities.length == 0 ? null : cache.addElement("userCapabilities");
        for (UserCapabilityEnum capability : capabilities)
            list.addElement("item").setText(capability.getValue());
    }
}

/* Stand-in for the BI server's sign-in (access manager): checks credentials against the accounts the content store holds and issues passports. */
package com.norbevia.biserver;

import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.CAMException;
import com.norbevia.developer.schemas.bibus._3.DisplayObject;
import com.norbevia.developer.schemas.bibus._3.FormFieldVar;
import com.norbevia.developer.schemas.bibus._3.PromptInfo;
import com.norbevia.developer.schemas.bibus._3.PromptOption;
import com.norbevia.developer.schemas.bibus._3.SetCookieVar;
import com.norbevia.p2pd.Dispatcher;

import java.rmi.RemoteException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Accounts are the account objects of the store's namespaces (/namespace/account), each with the
 * properties userName and password. A call whose CAM action is logonAs signs on when its form
 * fields CAMUsername and CAMPassword (and CAMNamespace, the store ID of the namespace, when given)
 * match an account: the passport goes back in the CAM header and as the cam_passport set-cookie,
 * and ~ is that account from then on. Any other logonAs, and a call with a passport that was
 * logged off, is answered with the CAM exception that prompts for namespace, user name and
 * password. Callers that have not signed in keep the anonymous passport.
 */
final class SignIn
{
    private static final Set<String> s_ended = new HashSet<String>();

    private SignIn()
    {
    }

    /** Called on every bus call with its response header (a copy of the request header, without its CAM exception). */
    static void check(ContentStore store, BiBusHeader h) throws RemoteException
    {
        String passport = h.getCAM().getCAMPassport().getId();
        h.getCAM().setException(null);
        if (h.getCAM().getAction() == null || !h.getCAM().getAction().equals("logonAs"))
        {
            synchronized (s_ended)
            {
                if (!s_ended.contains(passport))
                    return;
            }
            throw prompt(store, h, "the passport " + passport + " was logged off");
        }
        String namespace = field(h, "CAMNamespace"), user = field(h, "CAMUsername"), password = field(h, "CAMPassword");
        for (ContentStore.Entry account : store.query("/namespace/account", null))
        {
            if ((namespace == null || namespace.length() == 0 || namespace.equals(account.parent.id))
                    && user != null && user.length() > 0 && user.equals(ContentStore.text(account.props.get("userName")))
                    && password != null && password.length() > 0 && password.equals(ContentStore.text(account.props.get("password"))))
            {
                passport = ContentStore.newId();
                store.signOn(passport, account);
                h.getCAM().setAction(null);
                h.getCAM().getCAMPassport().setId(passport);
                SetCookieVar[] cookies = h.getHdrSession().getSetCookieVars() == null ? new SetCookieVar[0] : h.getHdrSession().getSetCookieVars();
                cookies = Arrays.copyOf(cookies, cookies.length + 1);
                cookies[cookies.length - 1] = new SetCookieVar(null, -1, "cam_passport", null, false, passport);
                h.getHdrSession().setSetCookieVars(cookies);
                return;
            }
        }
        throw prompt(store, h, "no account has these credentials");
    }

    /** Ends a passport: its session goes, and calls that carry it are asked to sign on again. */
    static void logoff(ContentStore store, String passport)
    {
        if (Dispatcher.ANONYMOUS.equals(passport))
            return;
        store.signOn(passport, null);
        synchronized (s_ended)
        {
            s_ended.add(passport);
        }
    }

    private static String field(BiBusHeader h, String name)
    {
        FormFieldVar[] fields = h.getHdrSession().getFormFieldVars();
        for (int i = 0; fields != null && i < fields.length; i++)
            if (name.equals(fields[i].getName()))
                return fields[i].getValue();
        return null;
    }

    /** Puts the CAM prompt for the credentials in the response header; answers the fault to throw. */
    private static RemoteException prompt(ContentStore store, BiBusHeader h, String why)
    {
        List<ContentStore.Entry> namespaces = store.query("/namespace", null);
        PromptOption[] options = new PromptOption[namespaces.size()];
        for (int i = 0; i < options.length; i++)
        {
            options[i] = new PromptOption();
            options[i].setId(namespaces.get(i).id);
            options[i].setValue(namespaces.get(i).name);
        }
        PromptInfo info = new PromptInfo();
        info.setDisplayObjects(new DisplayObject[] { display("CAMNamespace", "Namespace", "text", options),
                display("CAMUsername", "User ID", "text", null), display("CAMPassword", "Password", "textnoecho", null) });
        CAMException exception = new CAMException();
        exception.setErrorCodeString("signOnRequired");
        exception.setPromptInfo(info);
        h.getCAM().setException(exception);
        return new RemoteException("sign-on required: " + why);
    }

    private static DisplayObject display(String name, String caption, String type, PromptOption[] options)
    {
        DisplayObject d = new DisplayObject();
        d.setName(name);
        d.setCaption(caption);
        d.setType(type);
        d.setPromptOptions(options);
        return d;
    }
}

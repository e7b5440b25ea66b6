/* Stand-in for the BI server's content manager service port: queries and changes the shared content store in process. */
package com.norbevia.biserver;

import com.norbevia.developer.schemas.bibus._3.AddOptions;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.ContentManagerService_PortType;
import com.norbevia.developer.schemas.bibus._3.DeleteOptions;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryOptions;
import com.norbevia.developer.schemas.bibus._3.SearchPathMultipleObject;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.Sort;
import com.norbevia.developer.schemas.bibus._3.UpdateOptions;

import java.rmi.RemoteException;
import java.util.List;

public class ContentManagerStub extends BusStub implements ContentManagerService_PortType
{
    public BaseClass[] query(SearchPathMultipleObject path, PropEnum[] props, Sort[] sort, QueryOptions options) throws RemoteException
    {
        begin();
        List<ContentStore.Entry> found = find(path.get_value());
        ContentStore.sort(found, sort);
        int max = options == null || options.getMaxObjects() == null ? found.size() : Math.min(found.size(), options.getMaxObjects().intValue());
        BaseClass[] beans = new BaseClass[max];
        for (int i = 0; i < max; i++)
            beans[i] = m_store.toBean(found.get(i), props);
        // With MIME encoding the data of the (single) object asked for travels as an attachment.
        boolean mime = options != null && options.getDataEncoding() != null && "MIME".equals(options.getDataEncoding().getValue());
        if (mime && max > 0 && asks(props, "data") && found.get(0).props.get("data") != null)
        {
            ContentStore.Entry e = found.get(0);
            String type = ContentStore.text(e.props.get("dataType"));
            attach(ContentStore.bytes(e.props.get("data")), type == null ? "application/octet-stream" : type);
        }
        return beans;
    }

    public BaseClass[] add(SearchPathSingleObject parentPath, BaseClass[] objects, AddOptions options) throws RemoteException
    {
        begin();
        List<ContentStore.Entry> parents = find(parentPath.get_value());
        if (parents.size() != 1)
            throw new RemoteException("no single parent at " + parentPath.get_value());
        BaseClass[] added = new BaseClass[objects.length];
        for (int i = 0; i < objects.length; i++)
        {
            String cls = objects[i].getClass().getSimpleName().replace("_", "");
            ContentStore.Entry e = m_store.create(parents.get(0), Character.toLowerCase(cls.charAt(0)) + cls.substring(1), null);
            m_store.fromBean(e, objects[i]);
            added[i] = m_store.toBean(e, new PropEnum[] { PropEnum.storeID, PropEnum.searchPath, PropEnum.defaultName });
        }
        return added;
    }

    public BaseClass[] update(BaseClass[] objects, UpdateOptions options) throws RemoteException
    {
        begin();
        BaseClass[] updated = new BaseClass[objects.length];
        for (int i = 0; i < objects.length; i++)
        {
            ContentStore.Entry e = entryOf(objects[i]);
            m_store.fromBean(e, objects[i]);
            updated[i] = m_store.toBean(e, new PropEnum[] { PropEnum.storeID, PropEnum.searchPath, PropEnum.defaultName });
        }
        return updated;
    }

    public int delete(BaseClass[] objects, DeleteOptions options) throws RemoteException
    {
        begin();
        int n = 0;
        for (BaseClass object : objects)
            n += m_store.remove(entryOf(object));
        return n;
    }

    public void logoff() throws RemoteException
    {
        begin();
        responseHeader().getCAM().setCAMPassport(null);
        SignIn.logoff(m_store, passport());
    }

    /** The entry an SDK object names, by its store ID or else its search path. */
    private ContentStore.Entry entryOf(BaseClass object) throws RemoteException
    {
        if (object.getStoreID() != null && object.getStoreID().getValue() != null)
        {
            ContentStore.Entry e = m_store.byId(object.getStoreID().getValue().get_value());
            if (e != null)
                return e;
        }
        else if (object.getSearchPath() != null && object.getSearchPath().getValue() != null)
        {
            List<ContentStore.Entry> found = find(object.getSearchPath().getValue());
            if (found.size() == 1)
                return found.get(0);
        }
        throw new RemoteException("no such object");
    }

    private static boolean asks(PropEnum[] props, String name)
    {
        for (int i = 0; props != null && i < props.length; i++)
            if (props[i].getValue().equals(name))
                return true;
        return false;
    }
}

/* Stand-in for the BI server's content store: the objects that its content manager and report service share. */
package com.norbevia.biserver;

import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BooleanProp;
import com.norbevia.developer.schemas.bibus._3.Guid;
import com.norbevia.developer.schemas.bibus._3.MultilingualToken;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.Sort;
import com.norbevia.developer.schemas.bibus._3.UserCapabilityEnum;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * One process-wide store, loaded from the folder named by the system property rds.content
 * (default stubs/content). Every sub-folder holding an object.xml is one object; its parent is the
 * nearest folder above it that holds one, or the store root. Folders are read in name order, the
 * order of an object's children (and of [n] in a search path). The descriptor is
 *
 * <pre>
 * &lt;object class="report" name="Sales" id="i0123...(32 hex digits)"&gt;
 *   &lt;prop name="executionPrompt"&gt;false&lt;/prop&gt;          a property as text
 *   &lt;prop name="specification" file="spec.xml"/&gt;        a property read from a file
 *   &lt;produces format="layoutDataXML" file="ldx.xml" type="text/xml"/&gt;   what a run gives,
 *                                                        one element a page, in page order
 *   &lt;produces format="layoutDataXML" drill="down" file="down.xml"/&gt;   what a drill down (up) of an output gives
 *   &lt;prop name="context" file="context.xml"/&gt;           the context of its outputs (see ReportContext)
 * &lt;/object&gt;
 * </pre>
 *
 * The class names the SDK class (report: Report, reportVersion: ReportVersion, ...). A property
 * reaches any SDK class that has it; an attribute test @x in a search path reads the property x.
 */
public class ContentStore
{
    public static final String CONTENT_PROPERTY = "rds.content";
    public static final String DEFAULT_CONTENT = "stubs/content";
    private static final String SDK = "com.norbevia.developer.schemas.bibus._3.";

    private static ContentStore s_instance;

    /** One object of the store. */
    public static class Entry
    {
        public final String cls;
        public final String id;
        public String name;
        public Entry parent;
        public final List<Entry> children = new ArrayList<Entry>();
        public final Map<String, Object> props = new HashMap<String, Object>();
        /** Per format (and "<format> drill <direction>"), the pages a run (a drill) of this object gives: each { bytes, content type }. */
        public final Map<String, List<Object[]>> produces = new LinkedHashMap<String, List<Object[]>>();
        public Calendar modified = Calendar.getInstance();

        Entry(String cls, String id, String name)
        {
            this.cls = cls;
            this.id = id;
            this.name = name == null ? id : name;
        }

        public String searchPath()
        {
            if (parent == null)
                return cls.equals("session") ? "~~" : cls.equals("account") ? "~" : "/";
            String up = parent.searchPath();
            if (parent.parent == null && up.equals("/"))
                return "/" + cls;
            return up + "/" + cls + "[@name='" + name + "']";
        }

        /** The value of @attr in a search path predicate. */
        String attribute(String attr)
        {
            if (attr.equals("name") || attr.equals("defaultName"))
                return name;
            if (attr.equals("storeID"))
                return id;
            Object value = props.get(attr);
            if (value == null && attr.equals("shown"))
                return String.valueOf(!"true".equals(text(props.get("hidden"))));
            return text(value);
        }
    }

    private final Entry m_root = new Entry("root", newId(), "");
    private final Map<String, Entry> m_byId = new HashMap<String, Entry>();
    private final Map<String, Entry[]> m_sessions = new HashMap<String, Entry[]>();

    public static synchronized ContentStore getInstance()
    {
        if (s_instance == null)
        {
            s_instance = new ContentStore();
            s_instance.load(new File(System.getProperty(CONTENT_PROPERTY, DEFAULT_CONTENT)), s_instance.m_root);
        }
        return s_instance;
    }

    public static String newId()
    {
        return "i" + UUID.randomUUID().toString().replace("-", "");
    }

    private void load(File dir, Entry parent)
    {
        File[] files = dir.listFiles();
        if (files == null)
            return;
        Arrays.sort(files);
        for (File sub : files)
        {
            if (!sub.isDirectory())
                continue;
            File descriptor = new File(sub, "object.xml");
            load(sub, descriptor.isFile() ? add(parent, read(descriptor)) : parent);
        }
    }

    private Entry read(File descriptor)
    {
        try
        {
            Element object = new SAXReader().read(descriptor).getRootElement();
            String id = object.attributeValue("id");
            Entry e = new Entry(object.attributeValue("class"), id == null ? newId() : id, object.attributeValue("name"));
            File dir = descriptor.getParentFile();
            for (Object o : object.elements("prop"))
            {
                Element prop = (Element) o;
                String file = prop.attributeValue("file");
                e.props.put(prop.attributeValue("name"),
                        file == null ? prop.getText() : new String(Files.readAllBytes(new File(dir, file).toPath()), "UTF-8"));
            }
            for (Object o : object.elements("produces"))
            {
                Element page = (Element) o;
                String type = page.attributeValue("type");
                String key = page.attributeValue("format") + (page.attributeValue("drill") == null ? "" : " drill " + page.attributeValue("drill"));
                List<Object[]> pages = e.produces.get(key);
                if (pages == null)
                    e.produces.put(key, pages = new ArrayList<Object[]>());
                pages.add(new Object[] { Files.readAllBytes(new File(dir, page.attributeValue("file")).toPath()),
                        type == null ? "text/xml; charset=UTF-8" : type });
            }
            return e;
        }
        catch (DocumentException ex)
        {
            throw new IllegalStateException("cannot read " + descriptor, ex);
        }
        catch (IOException ex)
        {
            throw new IllegalStateException("cannot read a file named in " + descriptor, ex);
        }
    }

    public synchronized Entry add(Entry parent, Entry e)
    {
        e.parent = parent;
        parent.children.add(e);
        m_byId.put(e.id, e);
        return e;
    }

    public synchronized Entry create(Entry parent, String cls, String name)
    {
        return add(parent, new Entry(cls, newId(), name));
    }

    /** Removes the object and everything under it; answers how many objects went. */
    public synchronized int remove(Entry e)
    {
        int n = 1;
        for (Entry child : new ArrayList<Entry>(e.children))
            n += remove(child);
        if (e.parent != null)
            e.parent.children.remove(e);
        m_byId.remove(e.id);
        return n;
    }

    public synchronized Entry byId(String id)
    {
        return m_byId.get(id);
    }

    /** The session (~~, with the capabilities of the passport's account) and the account (~) of a passport, made on first use. */
    public synchronized Entry[] sessionOf(String passport)
    {
        String key = passport == null ? "" : passport;
        Entry[] both = m_sessions.get(key);
        if (both == null)
        {
            both = new Entry[] { new Entry("session", newId(), "session"), new Entry("account", newId(), "Anonymous") };
            both[0].props.put("userCapabilities", Accounts.capabilities(this, passport));
            m_byId.put(both[0].id, both[0]);
            m_byId.put(both[1].id, both[1]);
            m_sessions.put(key, both);
        }
        return both;
    }

    /** Binds the passport's session to the account it signed on as (its capabilities go with it), or ends it (null). */
    public synchronized void signOn(String passport, Entry account)
    {
        if (account == null)
        {
            m_sessions.remove(passport);
            return;
        }
        Entry[] both = sessionOf(passport);
        both[1] = account;
        both[0].props.put("userCapabilities", Accounts.capabilities(this, passport));
    }

    /** The account of the store that the passport signed on as, else null. */
    public synchronized Entry signedOn(String passport)
    {
        Entry[] both = m_sessions.get(passport);
        return both == null || both[1].parent == null ? null : both[1];
    }

    // ------------------------------------------------------------------ search paths

    /** Evaluates a search path; passport picks ~~ and ~. Throws IllegalArgumentException on bad syntax. */
    public synchronized List<Entry> query(String path, String passport)
    {
        List<Entry> found = new ArrayList<Entry>();
        for (String part : splitWord(path, "|"))
            for (Entry e : evaluate(part.trim(), passport))
                if (!found.contains(e))
                    found.add(e);
        return found;
    }

    private List<Entry> evaluate(String path, String passport)
    {
        List<Entry> current;
        String rest;
        if (path.startsWith("~~"))
        {
            current = list(sessionOf(passport)[0]);
            rest = path.substring(2);
        }
        else if (path.startsWith("~"))
        {
            current = list(sessionOf(passport)[1]);
            rest = path.substring(1);
        }
        else if (path.startsWith("/") || path.matches("\\w+"))
        {
            // A bare class name ("content") is a step from the root.
            current = list(m_root);
            rest = path.startsWith("/") ? path : "/" + path;
        }
        else if (path.startsWith("storeID(") || path.startsWith("defaultOutput("))
        {
            int close = closing(path, path.indexOf('('));
            String argument = path.substring(path.indexOf('(') + 1, close).trim();
            rest = path.substring(close + 1);
            current = new ArrayList<Entry>();
            if (path.startsWith("storeID("))
            {
                Entry e = m_byId.get(unquote(argument));
                if (e != null)
                    current.add(e);
            }
            else
                for (Entry report : query(argument, passport))
                    current.addAll(step(step(list(report), "reportVersion[0]", false), "output", false));
        }
        else
            throw new IllegalArgumentException("not a search path: " + path);

        if (rest.length() > 0 && rest.charAt(0) != '/')
            throw new IllegalArgumentException("not a search path: " + path);
        // The steps are what stands between slashes; an empty one (//) makes the next reach all descendants.
        List<String> steps = splitWord(rest, "/");
        boolean descendants = false;
        for (String step : steps.subList(1, steps.size()))
        {
            if (step.length() > 0)
                current = step(current, step, descendants);
            descendants = step.length() == 0;
        }
        return current;
    }

    /** One step: a class name or *, then predicates ([n] counts from 0 among the matches). */
    private List<Entry> step(List<Entry> from, String step, boolean descendants)
    {
        int bracket = step.indexOf('[');
        String test = (bracket < 0 ? step : step.substring(0, bracket)).trim();
        List<Entry> result = new ArrayList<Entry>();
        for (Entry e : from)
        {
            List<Entry> candidates = new ArrayList<Entry>();
            collect(e, descendants, candidates);
            for (Entry c : candidates)
                if ((test.equals("*") || test.equals(c.cls)) && !result.contains(c))
                    result.add(c);
        }
        while (bracket >= 0)
        {
            int close = closing(step, bracket);
            String predicate = step.substring(bracket + 1, close).trim();
            if (predicate.matches("\\d+"))
            {
                int n = Integer.parseInt(predicate);
                result = n < result.size() ? list(result.get(n)) : new ArrayList<Entry>();
            }
            else
            {
                List<Entry> kept = new ArrayList<Entry>();
                for (Entry e : result)
                    if (matches(e, predicate))
                        kept.add(e);
                result = kept;
            }
            bracket = step.indexOf('[', close);
        }
        return result;
    }

    private static void collect(Entry e, boolean descendants, List<Entry> into)
    {
        for (Entry child : e.children)
        {
            into.add(child);
            if (descendants)
                collect(child, true, into);
        }
    }

    /** @a='v' terms joined by "and" / "or" ("and" binds tighter). */
    private static boolean matches(Entry e, String predicate)
    {
        for (String alternative : splitWord(predicate, " or "))
        {
            boolean all = true;
            for (String term : splitWord(alternative, " and "))
            {
                term = term.trim();
                int eq = term.indexOf('=');
                if (!term.startsWith("@") || eq < 0)
                    throw new IllegalArgumentException("unsupported predicate: " + predicate);
                boolean negate = term.charAt(eq - 1) == '!';
                String attr = term.substring(1, negate ? eq - 1 : eq).trim();
                String value = e.attribute(attr);
                all &= negate != unquote(term.substring(eq + 1).trim()).equals(value);
            }
            if (all)
                return true;
        }
        return false;
    }

    /** Splits outside quotes, brackets and parentheses. */
    private static List<String> splitWord(String s, String sep)
    {
        List<String> parts = new ArrayList<String>();
        int depth = 0, start = 0;
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (c == '\'' || c == '"')
                i = s.indexOf(c, i + 1) < 0 ? s.length() : s.indexOf(c, i + 1);
            else if (c == '[' || c == '(')
                depth++;
            else if (c == ']' || c == ')')
                depth--;
            else if (depth == 0 && s.startsWith(sep, i))
            {
                parts.add(s.substring(start, i));
                start = i + sep.length();
                i = start - 1;
            }
        }
        parts.add(s.substring(start));
        return parts;
    }

    private static int closing(String s, int open)
    {
        int depth = 0;
        for (int i = open; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (c == '\'' || c == '"')
                i = s.indexOf(c, i + 1) < 0 ? s.length() : s.indexOf(c, i + 1);
            else if (c == '[' || c == '(')
                depth++;
            else if ((c == ']' || c == ')') && --depth == 0)
                return i;
        }
        throw new IllegalArgumentException("unbalanced: " + s);
    }

    private static String unquote(String s)
    {
        if (s.length() >= 2 && (s.charAt(0) == '"' || s.charAt(0) == '\'') && s.charAt(s.length() - 1) == s.charAt(0))
            return s.substring(1, s.length() - 1);
        return s;
    }

    private static List<Entry> list(Entry e)
    {
        List<Entry> l = new ArrayList<Entry>();
        l.add(e);
        return l;
    }

    public static void sort(List<Entry> entries, Sort[] sorts)
    {
        if (sorts == null)
            return;
        for (int i = sorts.length - 1; i >= 0; i--)
        {
            // A sort that names no property orders nothing.
            if (sorts[i].getPropName() == null)
                continue;
            final String prop = sorts[i].getPropName().getValue();
            Comparator<Entry> byProp = new Comparator<Entry>()
            {
                public int compare(Entry a, Entry b)
                {
                    String x = a.attribute(prop), y = b.attribute(prop);
                    return x == null ? (y == null ? 0 : -1) : y == null ? 1 : x.compareTo(y);
                }
            };
            boolean descending = sorts[i].getOrder() != null && "descending".equals(sorts[i].getOrder().toString());
            Collections.sort(entries, descending ? Collections.reverseOrder(byProp) : byProp);
        }
    }

    // ------------------------------------------------------------------ SDK objects

    /** The SDK object of an entry, with each asked property set (a null value where it has none). */
    public synchronized BaseClass toBean(Entry e, PropEnum[] props)
    {
        BaseClass bean;
        try
        {
            String simple = e.cls.equals("package") ? "_package" : Character.toUpperCase(e.cls.charAt(0)) + e.cls.substring(1);
            bean = (BaseClass) Class.forName(SDK + simple).getDeclaredConstructor().newInstance();
        }
        catch (Exception ex)
        {
            throw new IllegalStateException("no SDK class for " + e.cls, ex);
        }
        // The store ID always comes along: it is what update and delete know an object by.
        setProp(bean, "storeID", e.id);
        for (PropEnum p : props == null ? new PropEnum[0] : props)
            setProp(bean, p.getValue(), valueOf(e, p.getValue()));
        return bean;
    }

    private Object valueOf(Entry e, String prop)
    {
        if (prop.equals("defaultName"))
            return e.name;
        if (prop.equals("storeID"))
            return e.id;
        if (prop.equals("searchPath"))
            return e.searchPath();
        if (prop.equals("modificationTime"))
            return e.modified;
        Object value = e.props.get(prop);
        if (prop.equals("dataSize") && value == null && e.props.get("data") != null)
            return BigInteger.valueOf(bytes(e.props.get("data")).length);
        return value;
    }

    /** Sets prop on the bean when its class has it, converting the raw value to the prop's type. */
    static void setProp(Object bean, String prop, Object raw)
    {
        Method setter = method(bean.getClass(), "set" + Character.toUpperCase(prop.charAt(0)) + prop.substring(1));
        if (setter == null)
            return;
        try
        {
            Object holder = setter.getParameterTypes()[0].getDeclaredConstructor().newInstance();
            Method setValue = method(holder.getClass(), "setValue");
            if (setValue != null)
            {
                Object value = convert(raw, setValue.getParameterTypes()[0]);
                if (value != null)
                    setValue.invoke(holder, value);
            }
            setter.invoke(bean, holder);
        }
        catch (Exception ex)
        {
            throw new IllegalStateException("cannot set " + prop + " on " + bean.getClass().getSimpleName(), ex);
        }
    }

    static Method method(Class<?> c, String name)
    {
        for (Method m : c.getMethods())
            if (m.getName().equals(name) && m.getParameterTypes().length == 1)
                return m;
        return null;
    }

    private static Object convert(Object raw, Class<?> type) throws Exception
    {
        if (raw != null && type.isInstance(raw))
            return raw;
        if (type == Boolean.class)
            return Boolean.valueOf(text(raw));
        if (raw == null)
            return null;
        if (type == String.class)
            return text(raw);
        if (type == byte[].class)
            return bytes(raw);
        if (type == BigInteger.class)
            return new BigInteger(text(raw).trim());
        if (type == Guid.class)
        {
            Guid g = new Guid();
            g.set_value(text(raw));
            return g;
        }
        if (type == String[].class)
            return text(raw).split("\\s*,\\s*");
        if (type == UserCapabilityEnum[].class)
            return Accounts.toEnums(text(raw));
        if (type == MultilingualToken[].class)
            return new MultilingualToken[] { new MultilingualToken("en", text(raw)) };
        return null;
    }

    static String text(Object raw)
    {
        try
        {
            return raw == null ? null : raw instanceof byte[] ? new String((byte[]) raw, "UTF-8") : raw.toString();
        }
        catch (IOException ex)
        {
            throw new IllegalStateException(ex);
        }
    }

    static byte[] bytes(Object raw)
    {
        try
        {
            return raw instanceof byte[] ? (byte[]) raw : text(raw).getBytes("UTF-8");
        }
        catch (IOException ex)
        {
            throw new IllegalStateException(ex);
        }
    }

    /** Copies the set properties of an SDK object into the entry (its name from defaultName or name). */
    public synchronized void fromBean(Entry e, BaseClass bean)
    {
        for (Method getter : bean.getClass().getMethods())
        {
            String n = getter.getName();
            if (getter.getParameterTypes().length != 0 || !n.startsWith("get") || n.equals("getClass")
                    || n.equals("getStoreID") || n.equals("getSearchPath"))
                continue;
            try
            {
                Object holder = getter.invoke(bean);
                if (holder == null || method(holder.getClass(), "setValue") == null)
                    continue;
                Method value = holder.getClass().getMethod(holder instanceof BooleanProp ? "isValue" : "getValue");
                Object raw = value.invoke(holder);
                if (raw == null)
                    continue;
                String prop = Character.toLowerCase(n.charAt(3)) + n.substring(4);
                if (prop.equals("defaultName"))
                    e.name = text(raw);
                else
                    e.props.put(prop, raw);
                // An object added with a multilingual name (a document, its versions) is named by its first.
                if (prop.equals("name") && raw instanceof MultilingualToken[])
                    e.name = ((MultilingualToken[]) raw)[0].getValue();
            }
            catch (Exception ex)
            {
                throw new IllegalStateException("cannot read " + n, ex);
            }
        }
        e.modified = Calendar.getInstance();
    }
}

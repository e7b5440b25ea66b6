/*
 * Renders any object as nested XML text for logging by reflection. objectAsXML wraps the object in
 * a tag named after its class; strings, enums, boxed primitives and Serializable objects become a
 * CDATA of their text. Any other object has each of its own declared fields passed to memberAsXML,
 * which uses a public asXML() method when one exists, lists array elements, or recurses back into
 * objectAsXML. A per-thread identity set holds the objects whose fields are being dumped, so a
 * reference cycle prints class@hash instead of recursing forever.
 */
package com.norbevia.ccs.utility;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Set;

public class LogUtilities
{
    /**
     * Boxed primitive classes plus Void; String is tested separately in canObjectBeSerialized.
     */
    private static final HashSet<Class<?>> WRAPPER_TYPES = getWrapperTypes();

    // Objects whose fields are currently being dumped on this thread, compared by identity.
    private static final ThreadLocal<Set<Object>> IN_PROGRESS = new ThreadLocal<Set<Object>>()
    {
        @Override
        protected Set<Object> initialValue()
        {
            // Identity semantics matter: two equal but distinct objects are both dumped, and an
            // overridden equals or hashCode cannot affect the cycle check.
            return Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        }
    };

    /**
     * Example: the String "ab" yields a java.lang.String tag around the CDATA ab, and an int[]
     * {1,2} yields a CDATA of [1, 2] under the tag array___I, since array classes implement
     * Serializable.
     */
    public static String objectAsXML(Object o)
    {
        try
        {
            String xml = "";

            Class<?> c = o.getClass();
            String tag = removeInvalidChars(c.getName());

            xml += "<" + tag + ">\n";

            if (canObjectBeSerialized(o)) // Try to convert to string for
                                          // wrapper classes, primitives, and
                                          // classes that implement Serializable
            {
                String value = o.toString();
                // Arrays inherit Object.toString, which prints only type and hash, so their
                // contents are rendered through arrayAsString instead.
                if (c.isArray())
                {
                    value = arrayAsString(o);
                }

                xml += "<![CDATA[" + value + "]]>\n";
            }
            else
            {
                Set<Object> path = IN_PROGRESS.get();
                // add returns false when o is already being dumped higher up this same call chain,
                // for example a field that points back to its owner.
                if (!path.add(o))
                {
                    xml += "<![CDATA[" + c.getName() + "@" + Integer.toHexString(System.identityHashCode(o)) + "]]>\n";
                }
                else
                {
                    try
                    {
                        for (Field f : c.getDeclaredFields())
                        {
                            xml += memberAsXML(o, f);
                        }
                    }
                    finally
                    {
                        // Removing in finally keeps the set limited to the current path, so an
                        // object shared by two sibling fields is dumped in full both times, and an
                        // exception leaves no stale entry on the thread.
                        path.remove(o);
                    }
                }
            }

            xml += "</" + tag + ">\n";

            return xml;
        }
        catch (IllegalArgumentException iae)
        {
            iae.printStackTrace();
        }

        return o.toString();
    }

    @SuppressWarnings("deprecation")
    protected static String memberAsXML(Object o, Field f)
    {
        String xml = "";

        String tag = removeInvalidChars(f.getName());
        Class<?> clz = f.getType();

        xml += "<" + tag + " " + "type=\"" + clz + "\"" + ">\n";

        // Needed so private fields can be read; otherwise f.get throws IllegalAccessException,
        // which is caught and leaves the element without a value.
        f.setAccessible(true);

        try
        {
            Object value = f.get(o);

            if (value != null)
            {
                Method asXML = getAsXmlMethod(value);
                if (asXML != null)
                {
                    String returnXML = invokeAsXmlMethod(value, asXML);
                    // invokeAsXmlMethod returns an empty string when the call fails, so an empty
                    // result falls back to toString.
                    xml += returnXML.length() == 0 ? value.toString() : returnXML;
                }
                else if (clz.isArray()) // value is an array
                {
                    // java.lang.reflect.Array lets primitive and object arrays share one loop;
                    // primitive elements come back boxed and so take the CDATA branch.
                    int len = Array.getLength(value);
                    for (int i = 0; i < len; i++)
                    {
                        Object v = Array.get(value, i);

                        if (v != null)
                        {
                            if (canObjectBeSerialized(v))
                            {
                                // Example: a String[] field {"x", null} yields a pos element at 0
                                // holding CDATA x, then CDATA NULL for the null slot, which gets
                                // no pos wrapper.
                                xml += "<pos at=\"" + i + "\">\n" + "<![CDATA[" + v + "]]>\n" + "</pos>\n";
                            }
                            else
                            {
                                xml += objectAsXML(v);
                            }
                        }
                        else
                        {
                            xml += "<![CDATA[NULL]]>\n";
                        }
                    }
                }
                else if (canObjectBeSerialized(value)) // Try to convert to
                                                       // string for wrapper
                                                       // classes, primitives,
                                                       // and classes that
                                                       // implement Serializable
                {
                    xml += "<![CDATA[" + value + "]]>\n";
                }
                // Dive in...some user defined class that does not have an
                // asXML()
                else
                {
                    // Recursion back into objectAsXML; cycles are cut there by the IN_PROGRESS
                    // check.
                    xml += objectAsXML(value);
                }
            }
            else
            {
                xml += "null";
            }
        }
        catch (IllegalArgumentException iae)
        {
            iae.printStackTrace();
        }
        catch (IllegalAccessException iae)
        {
            iae.printStackTrace();
        }

        xml += "</" + tag + ">\n";

        return xml;
    }

    protected static boolean isWrapperType(Class<?> clz)
    {
        return WRAPPER_TYPES.contains(clz);
    }

    private static HashSet<Class<?>> getWrapperTypes()
    {
        HashSet<Class<?>> ret = new HashSet<Class<?>>();
        ret.add(Boolean.class);
        ret.add(Character.class);
        ret.add(Byte.class);
        ret.add(Short.class);
        ret.add(Integer.class);
        ret.add(Long.class);
        ret.add(Float.class);
        ret.add(Double.class);
        ret.add(Void.class);

        return ret;
    }

    /**
     * Picks a public method, inherited ones included, named asXML with no parameters and a String
     * return type; null when the class has none.
     */
    private static Method getAsXmlMethod(Object o)
    {
        Method asXML = null;
        Method methods[] = o.getClass().getMethods();

        for (Method meth : methods)
        {
            String name = meth.getName();
            if ("asXML".equals(name) && meth.getParameterTypes().length == 0 && meth.getReturnType().equals(String.class))
            {
                asXML = meth;
                break;
            }
        }

        return asXML;
    }

    @SuppressWarnings("rawtypes") // Class class use
    private static boolean canObjectBeSerialized(Object o)
    {
        Class c = o.getClass();

        if (c.isPrimitive())
        {
            return true;
        }

        if (c.isEnum())
        {
            return true;
        }

        if (isWrapperType(c))
        {
            return true;
        }

        if (c.equals(String.class))
        {
            return true;
        }

        // Arrays reach true here, because every array class implements Serializable.
        return implementsSerializable(o);

    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private static boolean implementsSerializable(Object o)
    {
        // Only interfaces declared directly on the object's own class are checked, since
        // getInterfaces omits those of superclasses, so a subclass that declares no interfaces
        // itself is dumped field by field.
        Class[] clzs = o.getClass().getInterfaces();

        for (Class c : clzs)
        {
            if (c.equals(Serializable.class))
            {
                return true;
            }
        }

        return false;
    }

    private static String invokeAsXmlMethod(Object o, Method method)
    {
        try
        {
            String xml = (String)method.invoke(o);
            return xml;
        }
        catch (SecurityException se)
        {
            se.printStackTrace();
        }
        catch (InvocationTargetException ite)
        {
            ite.printStackTrace();
        }
        catch (IllegalArgumentException iae)
        {
            iae.printStackTrace();
        }
        catch (IllegalAccessException iae)
        {
            iae.printStackTrace();
        }
        return "";
    }

    private static String removeInvalidChars(String tag)
    {
        int found = tag.indexOf("[");
        if (found >= 0)
        {
            tag = "array___" + tag.substring(found + 1);
        }

        if (tag.indexOf("$") >= 0)
        {
            tag = tag.replace("$", "_innerCls_");
        }

        return tag;
    }

    /**
     * The eight primitive array types are matched first because they cannot be cast to Object[];
     * only object arrays reach the final cast.
     */
    private static String arrayAsString(Object array)
    {
        if (array instanceof int[])
        {
            return Arrays.toString((int[])array);
        }
        if (array instanceof boolean[])
        {
            return Arrays.toString((boolean[])array);
        }
        if (array instanceof byte[])
        {
            return Arrays.toString((byte[])array);
        }
        if (array instanceof long[])
        {
            return Arrays.toString((long[])array);
        }
        if (array instanceof float[])
        {
            return Arrays.toString((float[])array);
        }
        if (array instanceof double[])
        {
            return Arrays.toString((double[])array);
        }
        if (array instanceof char[])
        {
            return Arrays.toString((char[])array);
        }
        if (array instanceof short[])
        {
            return Arrays.toString((short[])array);
        }
        return Arrays.toString((Object[])array);
    }

}

/* Stand-in for the JSON library's reader and writer of JSON text. */
package com.ibm.json.java;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

class JSONText
{
    private final String m_text;
    private int m_pos;

    JSONText(String text)
    {
        m_text = text;
    }

    static String write(Object value)
    {
        StringBuilder sb = new StringBuilder();
        write(value, sb);
        return sb.toString();
    }

    private static void write(Object value, StringBuilder sb)
    {
        if (value == null)
            sb.append("null");
        else if (value instanceof Map)
        {
            sb.append('{');
            for (Iterator i = ((Map) value).entrySet().iterator(); i.hasNext();)
            {
                Map.Entry e = (Map.Entry) i.next();
                writeString(String.valueOf(e.getKey()), sb);
                sb.append(':');
                write(e.getValue(), sb);
                if (i.hasNext())
                    sb.append(',');
            }
            sb.append('}');
        }
        else if (value instanceof List)
        {
            sb.append('[');
            for (Iterator i = ((List) value).iterator(); i.hasNext();)
            {
                write(i.next(), sb);
                if (i.hasNext())
                    sb.append(',');
            }
            sb.append(']');
        }
        else if (value instanceof Number || value instanceof Boolean)
            sb.append(value);
        else
            writeString(value.toString(), sb);
    }

    private static void writeString(String s, StringBuilder sb)
    {
        sb.append('"');
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '"': sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20)
                        sb.append(String.format("\\u%04x", (int) c));
                    else
                        sb.append(c);
            }
        }
        sb.append('"');
    }

    Object parse()
    {
        Object value = value();
        skip();
        if (m_pos != m_text.length())
            throw error();
        return value;
    }

    private IllegalArgumentException error()
    {
        return new IllegalArgumentException("bad JSON at " + m_pos);
    }

    private void skip()
    {
        while (m_pos < m_text.length() && Character.isWhitespace(m_text.charAt(m_pos)))
            m_pos++;
    }

    private boolean take(char c)
    {
        skip();
        if (m_pos < m_text.length() && m_text.charAt(m_pos) == c)
        {
            m_pos++;
            return true;
        }
        return false;
    }

    private Object value()
    {
        skip();
        if (m_pos >= m_text.length())
            throw error();
        char c = m_text.charAt(m_pos);
        if (c == '{')
        {
            m_pos++;
            JSONObject object = new JSONObject();
            if (take('}'))
                return object;
            do
            {
                skip();
                String key = string();
                if (!take(':'))
                    throw error();
                object.put(key, value());
            } while (take(','));
            if (!take('}'))
                throw error();
            return object;
        }
        if (c == '[')
        {
            m_pos++;
            JSONArray array = new JSONArray();
            if (take(']'))
                return array;
            do
                array.add(value());
            while (take(','));
            if (!take(']'))
                throw error();
            return array;
        }
        if (c == '"')
            return string();
        for (String word : new String[] { "true", "false", "null" })
        {
            if (m_text.startsWith(word, m_pos))
            {
                m_pos += word.length();
                return word.equals("null") ? null : Boolean.valueOf(word);
            }
        }
        int start = m_pos;
        while (m_pos < m_text.length() && "+-0123456789.eE".indexOf(m_text.charAt(m_pos)) >= 0)
            m_pos++;
        String number = m_text.substring(start, m_pos);
        if (number.length() == 0)
            throw error();
        if (number.indexOf('.') < 0 && number.indexOf('e') < 0 && number.indexOf('E') < 0)
            return Long.valueOf(number);
        return Double.valueOf(number);
    }

    private String string()
    {
        if (m_pos >= m_text.length() || m_text.charAt(m_pos) != '"')
            throw error();
        m_pos++;
        StringBuilder sb = new StringBuilder();
        while (m_pos < m_text.length())
        {
            char c = m_text.charAt(m_pos++);
            if (c == '"')
                return sb.toString();
            if (c == '\\')
            {
                char e = m_text.charAt(m_pos++);
                switch (e)
                {
                    case 'n': sb.append('\n'); break;
                    case 'r': sb.append('\r'); break;
                    case 't': sb.append('\t'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u': sb.append((char) Integer.parseInt(m_text.substring(m_pos, m_pos + 4), 16)); m_pos += 4; break;
                    default: sb.append(e);
                }
            }
            else
                sb.append(c);
        }
        throw error();
    }
}

/*
 * Stand-in for the dispatcher host that loads the RDS service handler: reads the settings file,
 * configures and starts RDSServiceHandler2, and serves HTTP under /p2pd/servlet/dispatch with an
 * embedded Jetty. Each request becomes the BI bus envelope and message context the handler reads;
 * the handler's reply is written back. Other back-end services of the same dispatcher plug in
 * through addService. A request the handler runs asynchronously (getAsyncRequest) is a
 * conversation: see runAsync and continueAsync. A settings file saved while the service runs is read
 * again as requests come in and handed to the handler's reconfigure.
 *
 * Start: java ... com.norbevia.p2pd.Dispatcher [settings file]   (default prod/configuration/rds.xml)
 */
package com.norbevia.p2pd;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.mail.internet.InternetHeaders;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.dom4j.Element;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

import com.norbevia.biserver.Accounts;
import com.norbevia.ccs.service.RDSServiceHandler2;
import com.norbevia.cclcfgapi.CCLConfigurationException;
import com.norbevia.cclcfgapi.SettingsConfiguration;
import com.norbevia.gateway.ReportGateway;
import com.norbevia.pogo.async.AsyncContext;
import com.norbevia.pogo.async.AsyncService;
import com.norbevia.pogo.impl.PogoResponder;
import com.norbevia.pogo.impl.PogoSOAPMessageResponder;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.Configuration;
import com.norbevia.pogo.pdk.MessageContext;

public class Dispatcher
{
    public static final String SCRIPT_NAME = "/p2pd/servlet/dispatch";
    public static final String ANONYMOUS = "anonymous";

    /** A back-end service of the dispatcher: answers the request when it is one of its own. */
    public interface Service
    {
        boolean serve(String pathInfo, String soapAction, byte[] body, HttpServletRequest request, HttpServletResponse response) throws IOException;
    }

    private static final Map<String, Service> services = new LinkedHashMap<String, Service>();

    /** An asynchronous request that answered working, kept for its client's wait and cancel requests. */
    private static final class Conversation
    {
        final AsyncService service;
        final AsyncContext context;
        final Future<?> run;

        Conversation(AsyncService service, AsyncContext context, Future<?> run)
        {
            this.service = service;
            this.context = context;
            this.run = run;
        }
    }

    private final SettingsConfiguration m_settings;
    private final File m_settingsFile;
    private long m_settingsModified;
    /** The settings' own address and the real one that replaces it (see start), or null. */
    private String m_ownAddress;
    private String m_address;
    private final ExecutorService m_workers = Executors.newCachedThreadPool();
    private final Map<String, Conversation> m_conversations = Collections.synchronizedMap(new HashMap<String, Conversation>());
    private final RDSServiceHandler2 m_handler = new RDSServiceHandler2();
    private Server m_server;
    private String m_url;

    public Dispatcher(SettingsConfiguration settings, File settingsFile)
    {
        m_settings = settings;
        m_settingsFile = settingsFile;
        m_settingsModified = settingsFile.lastModified();
    }

    /** Registers a service under a prefix of the path (and query, after "?") or a SOAPAction. */
    public static synchronized void addService(String key, Service service)
    {
        services.put(key, service);
    }

    public static void main(String[] args) throws Exception
    {
        final Dispatcher dispatcher = start(new File(args.length > 0 ? args[0] : SettingsConfiguration.DEFAULT_SETTINGS), -1);
        Runtime.getRuntime().addShutdownHook(new Thread(dispatcher::stop));
        System.out.println("RDS service at " + dispatcher.getURL() + "/rds/");
        dispatcher.m_server.join();
    }

    /**
     * Reads the settings file and serves on the port of its internalDispatcher URL, or on the given
     * port (0: any free one), which then replaces the settings' port.
     */
    public static Dispatcher start(File settingsFile, int port) throws Exception
    {
        System.setProperty(SettingsConfiguration.SETTINGS_PROPERTY, settingsFile.getPath());
        SettingsConfiguration settings = new SettingsConfiguration();
        settings.init();
        String content = settings.getValue("contentStore", true);
        if (content != null && System.getProperty("rds.content") == null)
            System.setProperty("rds.content", settings.resolveEffectivePath(content));
        addService(com.norbevia.biserver.DashboardFeedService.PATH, new com.norbevia.biserver.DashboardFeedService());
        for (String key : ReportGateway.KEYS)
            addService(key, new ReportGateway());
        addService(com.norbevia.collabserver.AnnotationService.SOAP_ACTION, new com.norbevia.collabserver.AnnotationService());
        addService(com.norbevia.collabserver.TaskService.SOAP_ACTION, new com.norbevia.collabserver.TaskService());
        Dispatcher dispatcher = new Dispatcher(settings, settingsFile);
        dispatcher.start(port);
        return dispatcher;
    }

    public void start(int port) throws Exception
    {
        URI dispatcherURI = new URI(m_settings.getValue("internalDispatcher", true));
        m_server = new Server();
        ServerConnector connector = new ServerConnector(m_server);
        connector.setHost(dispatcherURI.getHost());
        connector.setPort(port >= 0 ? port : dispatcherURI.getPort());
        m_server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new DispatchServlet()), SCRIPT_NAME + "/*");
        m_server.setHandler(context);
        m_server.start();

        m_url = "http://" + dispatcherURI.getHost() + ":" + connector.getLocalPort() + SCRIPT_NAME;
        try
        {
            // On another port, the settings' own address (dispatcher, gateway, mappings) becomes the real one.
            if (port >= 0)
            {
                m_ownAddress = dispatcherURI.getScheme() + "://" + dispatcherURI.getHost() + ":" + dispatcherURI.getPort();
                m_address = "http://" + dispatcherURI.getHost() + ":" + connector.getLocalPort();
                m_settings.init(addressed(m_settings.serialize()));
            }
            m_handler.configure(new Configuration(m_settings));
            m_handler.start();
        }
        catch (Throwable e)
        {
            // a start that fails serves nothing
            m_server.stop();
            throw e;
        }
    }

    private InputStream addressed(String settings)
    {
        return new ByteArrayInputStream((m_ownAddress == null ? settings : settings.replace(m_ownAddress, m_address)).getBytes(StandardCharsets.UTF_8));
    }

    /** A settings file saved since it was read is read again, addressed as at the start, for the handler's reconfigure. */
    private synchronized void reconfigure() throws IOException
    {
        if (m_settingsFile.lastModified() == m_settingsModified)
            return;
        m_settingsModified = m_settingsFile.lastModified();
        try
        {
            m_settings.init(addressed(Files.readString(m_settingsFile.toPath())));
        }
        catch (CCLConfigurationException e)
        {
            throw new IOException(e);
        }
        m_handler.reconfigure(new Configuration(m_settings));
    }

    public SettingsConfiguration getSettings()
    {
        return m_settings;
    }

    public String getURL()
    {
        return m_url;
    }

    /** Stops serving: conversations still kept are abandoned. */
    public void stop()
    {
        synchronized (m_conversations)
        {
            for (Conversation c : m_conversations.values())
                c.service.abandonImpl(c.context);
            m_conversations.clear();
        }
        m_workers.shutdownNow();
        m_handler.stop();
        try
        {
            m_server.stop();
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    private class DispatchServlet extends HttpServlet
    {
        protected void service(HttpServletRequest request, HttpServletResponse response) throws IOException
        {
            reconfigure();
            String pathInfo = request.getRequestURI().substring(request.getContextPath().length() + request.getServletPath().length());
            byte[] body = request.getInputStream().readAllBytes();
            String soapAction = request.getHeader("SOAPAction");
            if (soapAction != null)
                soapAction = soapAction.replace("\"", "").trim();

            synchronized (services)
            {
                for (Map.Entry<String, Service> e : services.entrySet())
                {
                    if (((pathInfo + "?" + request.getQueryString()).startsWith(e.getKey()) || e.getKey().equals(soapAction))
                            && e.getValue().serve(pathInfo, soapAction, body, request, response))
                        return;
                }
            }

            MessageContext ctx = context(request, body, pathInfo, soapAction);
            try
            {
                if (!continueAsync(ctx))
                {
                    AsyncService async = m_handler.getAsyncRequest(ctx);
                    if (async != null)
                        runAsync(async, ctx, context(request, body, pathInfo, soapAction));
                    else
                        m_handler.invokeImpl(ctx);
                }
            }
            catch (Exception e)
            {
                throw new IOException(e);
            }
            respond(ctx, response);
        }
    }

    /** The message context of a request, with the envelope built from it. */
    private MessageContext context(HttpServletRequest request, byte[] body, String pathInfo, String soapAction) throws IOException
    {
        MessageContext ctx = new MessageContext();
        BIBusEnvelope envelope = buildEnvelope(request, body, ctx);
        ctx.setProperty("request.envelope", envelope);
        InternetHeaders headers = new InternetHeaders();
        for (Enumeration names = request.getHeaderNames(); names.hasMoreElements();)
        {
            String name = (String) names.nextElement();
            for (Enumeration values = request.getHeaders(name); values.hasMoreElements();)
                headers.addHeader(name, (String) values.nextElement());
        }
        ctx.setProperty("request.headers", headers);
        ctx.setProperty("path_info", pathInfo);
        ctx.setProperty("request.soapaction", soapAction);
        ctx.setProperty("request.method", request.getMethod());
        ctx.setProperty("balancedRequest", Boolean.FALSE);
        ctx.setProperty("locale", request.getLocale());
        ctx.setProperty("requestID", envelope.getTrackingRequestContext());
        ctx.setProperty("HTTP_HOST", request.getHeader("Host"));
        ctx.setProperty("WEB_CONTENT_ROOT", envelope.getEnvironmentValue("WEB_CONTENT_ROOT"));
        return ctx;
    }

    /**
     * Runs the request on a worker, in a context of its own, as a conversation named in the bus
     * header (conversationContext/id) of the request and so of its replies. When it is done within
     * the service's threshold it answers; else the reply is working and the conversation stays for
     * the client's wait and cancel requests.
     */
    private void runAsync(AsyncService async, MessageContext ctx, MessageContext run) throws Exception
    {
        String id = UUID.randomUUID().toString();
        ((BIBusEnvelope) ctx.getProperty("request.envelope")).setConversationContextID(id);
        ((BIBusEnvelope) run.getProperty("request.envelope")).setConversationContextID(id);
        AsyncContext actx = new AsyncContext(run, id);
        Future<?> done = m_workers.submit(() -> async.invoke(actx));
        try
        {
            done.get(async.getAsyncThreshold(), TimeUnit.SECONDS);
            async.responseReadyImpl(ctx, actx);
        }
        catch (TimeoutException working)
        {
            m_conversations.put(id, new Conversation(async, actx, done));
            async.workingImpl(ctx, actx);
        }
    }

    /**
     * A wait or cancel request (body bus:wait or bus:cancel) on a conversation that its bus header
     * names: a wait answers the finished reply, else still working; a cancel goes to the service.
     */
    private boolean continueAsync(MessageContext ctx)
    {
        BIBusEnvelope envelope = (BIBusEnvelope) ctx.getProperty("request.envelope");
        Element context = envelope.getHeader().element("conversationContext");
        Conversation c = context == null ? null : m_conversations.get(context.elementTextTrim("id"));
        List<?> body = envelope.getBody().elements();
        Element operation = body.isEmpty() ? null : (Element) body.get(0);
        if (c == null || operation == null || !BIBusEnvelope.BUS.getURI().equals(operation.getNamespaceURI()))
            return false;
        if (operation.getName().equals("cancel"))
        {
            m_conversations.remove(c.context.getConversationID());
            c.service.cancel(ctx, c.context);
        }
        else if (!operation.getName().equals("wait"))
            return false;
        else if (c.run.isDone())
        {
            m_conversations.remove(c.context.getConversationID());
            c.service.responseReadyImpl(ctx, c.context);
        }
        else
            c.service.stillWorkingImpl(ctx, c.context);
        return true;
    }

    private BIBusEnvelope buildEnvelope(HttpServletRequest request, byte[] body, MessageContext ctx) throws IOException
    {
        BIBusEnvelope envelope = null;
        String contentType = request.getContentType() == null ? "" : request.getContentType().toLowerCase(Locale.ENGLISH);
        if (body.length > 0 && contentType.contains("xml"))
        {
            try
            {
                envelope = BIBusEnvelope.read(new ByteArrayInputStream(body));
                if (!"Envelope".equals(envelope.getEnvelope().getName()))
                    envelope = null;
            }
            catch (org.dom4j.DocumentException notXML)
            {
                envelope = null;
            }
        }
        if (envelope == null)
        {
            envelope = new BIBusEnvelope();
            if (body.length > 0)
                ctx.setProperty("request.body", new ByteArrayInputStream(body));
            addFormFields(envelope, request.getQueryString());
            if (contentType.startsWith("application/x-www-form-urlencoded"))
                addFormFields(envelope, new String(body, StandardCharsets.ISO_8859_1));
        }

        envelope.setEnvironmentValue("SERVER_NAME", request.getServerName());
        envelope.setEnvironmentValue("SERVER_PORT", String.valueOf(request.getServerPort()));
        envelope.setEnvironmentValue("SCRIPT_NAME", SCRIPT_NAME);
        envelope.setEnvironmentValue("HTTP_HOST", request.getHeader("Host"));
        if (request.getHeader("Accept-Language") != null)
            envelope.setEnvironmentValue("HTTP_ACCEPT_LANGUAGE", request.getHeader("Accept-Language"));
        String webContentRoot = m_settings.getValue("webContentRoot", true);
        if (webContentRoot != null)
            envelope.setEnvironmentValue("WEB_CONTENT_ROOT", webContentRoot);

        String passport = null;
        if (request.getCookies() != null)
        {
            for (Cookie cookie : request.getCookies())
            {
                envelope.setCookie(cookie.getName(), cookie.getValue());
                if ("cam_passport".equals(cookie.getName()) && passport == null)
                    passport = cookie.getValue();
            }
        }
        // The passport of the cam_passport cookie; a caller that has not signed in carries the anonymous passport.
        if (envelope.getPassportID() == null)
            envelope.getCAM().addElement(BIBusEnvelope.BUS_CAMPASSPORT).addElement("id").setText(passport != null ? passport : ANONYMOUS);
        String locale = request.getLocale().toLanguageTag().toLowerCase(Locale.ENGLISH);
        if (envelope.getUserPreferenceValue("productLocale") == null)
            envelope.setUserPreference("productLocale", locale);
        if (envelope.getUserPreferenceValue("contentLocale") == null)
            envelope.setUserPreference("contentLocale", locale);
        if (envelope.getTrackingRequestContext() == null)
            envelope.getHeader().element("tracking").addElement("requestContext").setText(UUID.randomUUID().toString());
        envelope.getSetCookieVars();
        envelope.getCAFSecureState();
        Accounts.fillCache(envelope.getUserCapabilitiesCache(), envelope.getPassportID());
        return envelope;
    }

    private static void addFormFields(BIBusEnvelope envelope, String text)
    {
        if (text == null || text.length() == 0)
            return;
        for (String pair : text.split("&"))
        {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            envelope.addFormField(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** Set-cookie vars of the reply first, then the handler's responder, else the reply envelope or the fault. */
    private void respond(MessageContext ctx, HttpServletResponse response) throws IOException
    {
        Object reply = ctx.getProperty("response.envelope");
        if (reply instanceof BIBusEnvelope)
        {
            for (Iterator i = ((BIBusEnvelope) reply).getSetCookieVars().elementIterator("item"); i.hasNext();)
            {
                Element item = (Element) i.next();
                Cookie cookie = new Cookie(item.elementTextTrim("name"), item.elementText("value"));
                String path = m_settings.getValue("cookiePath", true);
                cookie.setPath(path == null || path.length() == 0 ? "/" : path);
                String maxAge = item.elementTextTrim("maxAge");
                if (maxAge != null)
                    cookie.setMaxAge(Integer.parseInt(maxAge));
                response.addCookie(cookie);
            }
        }
        Object responder = ctx.getProperty("pogo.responder");
        if (responder instanceof PogoResponder && ((PogoResponder) responder).respond(response, ctx, ctx.getResponseName()))
            return;
        if (!response.isCommitted())
        {
            // what a declining responder set goes; the cookies of a reply without a responder stay
            if (responder != null)
                response.reset();
            new PogoSOAPMessageResponder().respond(response, ctx, ctx.getResponseName());
        }
    }
}

package com.norbevia.ccs.service;

import com.norbevia.ccs.auth.AuthService;
import com.norbevia.pogo.async.AsyncContext;
import com.norbevia.pogo.async.AsyncService;
import com.norbevia.pogo.async.AsyncServiceBase;
import com.norbevia.pogo.async.Asyncable;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.BasicHandler;
import com.norbevia.pogo.pdk.Configuration;
import com.norbevia.pogo.pdk.MessageContext;
import com.norbevia.pogo.pdk.PogoException;
import com.ibm.norbevia.ccs.internal.thumbnailservice.ThumbnailService;

import java.util.List;

import javax.mail.internet.InternetHeaders;

import org.apache.log.Hierarchy;
import org.apache.log.Logger;
import org.dom4j.Element;

/**
 * RDSServiceHandler2 is the pogo handler for the RDS service
 */
public class RDSServiceHandler2
    extends BasicHandler
    implements Asyncable
{
    private static final Logger logger =
        Hierarchy.getDefaultHierarchy().getLoggerFor(RDSServiceHandler2.class.getName());

    private ConfigMgr m_cnfMgr=null;

    public RDSServiceHandler2()
    {
        super(logger);
        // Initialize member variables
        m_cnfMgr = ConfigMgr.getInstance();
    }

    /**
     * Stopping aborts every RDS session. suspend(true) does the same, while suspend(false) and
     * resume() leave sessions untouched.
     */
    public void stop()
    {
        BaseRDSSession.abortAll();
    }

    public void suspend(boolean b)
    {
        if (b)
            BaseRDSSession.abortAll();
    }

    public void resume()
    {
    }

    public void start()
    {
    }

    /**
     * Dispatch order matters. Auth commands go first, then thumbnail paths, then form posts (an
     * empty SOAP body), then other "/rds/" paths. Anything left is routed by the namespace of the
     * first body element.
     */
    public void invokeImpl(MessageContext ctx) throws PogoException
    {
 	// Request and session IDs are attached to the logger only when perf level 0 is enabled.
 	if(CCSLogger.getInstance().isPerfLevelEnabled(0)) {
            CCSLogger.getInstance().setRequestId( ctx.getStrProperty("requestID") );
            CCSLogger.getInstance().setSessionId( ctx.getStrProperty("auth.passportid") );
	}

	Object p = CCSLogger.getInstance().startTimer(0,"execute",
                "RDSServiceHandler2:invokeImpl - handling of request", null);
        try {

        BIBusEnvelope env = (BIBusEnvelope) ctx.getProperty("request.envelope");

        // Auth commands are handled entirely by AuthService and return before any CommandSession
        // is created.
        if (AuthService.isAuthCommand(ctx))
        {
            AuthService ss = new AuthService();
            ss.ProcessAuthCommand(env, ctx);
            return;
        }

        CommandSession commandSession = new CommandSession();

        commandSession.parseRequestVersion(ctx);

        boolean isForm = true;
        List bodyElements = env.getBody().elements();
        if (bodyElements.size() != 0)
            isForm = false;

        boolean isBalancedRequest = false;
        // A missing property counts as not balanced.
        Boolean isBalancedRequestBool = (Boolean)ctx.getProperty("balancedRequest");
        if (isBalancedRequestBool != null && isBalancedRequestBool.booleanValue())
            isBalancedRequest = true;

        String path_info = (String)ctx.getProperty("path_info");

        // This test must stay ahead of the general "/rds/" test, because thumbnail paths also
        // start with "/rds/".
        if (null != path_info && path_info.startsWith("/rds/thumbnail"))
        {
            ThumbnailService tnService = new ThumbnailService();
            tnService.processRequest(env, ctx, commandSession);
            return;
        }

        boolean isRestRequest = path_info !=null && path_info.startsWith("/rds/");

        // The form check comes before the REST check, so a "/rds/" request with an empty body is
        // processed as a form message.
        if (isForm) {
            commandSession.processFormMessage(env, ctx, isBalancedRequest);
        }
        else if (isRestRequest) {
	    commandSession.processGeneratedSOAPCommand(env, ctx);
        }
        else {
            List restBody = env.getBody().elements();

            // The body has at least one element here, because an empty body was handled as a form.
            String reqNS = ((Element)restBody.get(0)).getNamespace().getURI();
            if (reqNS.equals("http://developer.norbevia.com/schemas/rds/types/1"))
            {
                processLegacyRequest(ctx, env);
            }
            else
            {
                commandSession.processSOAPCommand(env, ctx);
            }
        }
        } finally {
	CCSLogger.getInstance().stopTimer(p);
        }
    }

    /**
     * The reply envelope and status 200 are set only when processing left no fault on the context.
     * Otherwise the response envelope is cleared.
     */
    private void processLegacyRequest(MessageContext ctx, BIBusEnvelope env)
    {
        BaseRDSSession session = getSession(ctx);
        BIBusEnvelope replyEnv = session.processSOAPMessage(env, ctx, null);

        if (null == ctx.getFault())
        {
            ctx.setResponseName("response");
            ctx.setProperty("response.envelope", replyEnv);
            ctx.setProperty("response.status_code", "200");
        }
        else
            ctx.setProperty("response.envelope", null);
    }

    public AsyncService getAsyncRequest(MessageContext ctx)
    {
        // Requests with no soapAction header are legacy. Legacy and "/rds/" requests return null
        // and are never run asynchronously.
        boolean legacyRequest = false;
        InternetHeaders headers = (InternetHeaders) ctx.getProperty("request.headers");
        String[] h = headers.getHeader("soapAction");

        if (null == h)
            legacyRequest = true;

        String path_info = (String)ctx.getProperty("path_info");
        boolean restRequest = false;
        if (null != path_info && path_info.startsWith("/rds/"))
            restRequest = true;

        if (legacyRequest || restRequest)
        {
            return null;
        }
        else
        {
            BaseRDSSession session = getSession(ctx);
            if (session.isAsyncRDSRequest(ctx))
            {
                return new RDSService(session);
            }
            else return null;
        }
    }

    public class RDSService extends AsyncServiceBase
    {
        private BaseRDSSession m_Session;

        public RDSService(BaseRDSSession session)
        {
            m_Session = session;
            setAsyncThreshold(10);
        }


        protected void cancelImpl(MessageContext mctx, AsyncContext ctx)
        {
            BIBusEnvelope env = (BIBusEnvelope) mctx.getProperty("request.envelope");
            // The cancel reply is built from the request envelope and replaces the response.
            env = m_Session.processCancel(env, mctx, ctx.getConversationID());
            mctx.setProperty("response.envelope", env);
        }

        public void abandonImpl(AsyncContext ctx)
        {
           BaseRDSSession.abortConversation(ctx.getConversationID());
        }

        public void workingImpl(MessageContext mctx, AsyncContext ctx)
        {
            BIBusEnvelope env = (BIBusEnvelope) mctx.getProperty("request.envelope");
            // working and stillWorking both wait on the same session and store its reply.
            BIBusEnvelope replyEnv = m_Session.processWait(env, mctx);
            mctx.setProperty("response.envelope", replyEnv);
        }

        public void stillWorkingImpl(MessageContext mctx, AsyncContext ctx)
        {
            BIBusEnvelope env = (BIBusEnvelope) mctx.getProperty("request.envelope");
            BIBusEnvelope replyEnv = m_Session.processWait(env, mctx);
            mctx.setProperty("response.envelope", replyEnv);
        }

        public void getOutputImpl(MessageContext mctx, AsyncContext ctx) {
	}

        public void releaseImpl(MessageContext ctx)
        {
        }

        public void invoke(AsyncContext rctx)
        {
            MessageContext ctx = rctx.getMessageContext();
            BIBusEnvelope env = (BIBusEnvelope) ctx.getProperty("request.envelope");
            env.getBody();
            env.getBiBusHeader();

            ctx.setResponseName("response");

            BIBusEnvelope replyEnv = m_Session.processSOAPMessage(env, ctx, rctx.getConversationID());
            ctx.setProperty("response.envelope", replyEnv);
            ctx.setProperty("response.status_code", "200");
        }

	public void responseReadyImpl(MessageContext mctx, AsyncContext async) {

	    collectResponse(async.getMessageContext(), mctx);
	    // The responder is copied only when the async context has one. Otherwise whatever mctx
	    // already holds is kept.
	    Object o = async.getMessageContext().getProperty("pogo.responder");
            if (null != o)
                mctx.setProperty("pogo.responder", o);

	}

	public void replyNow(MessageContext mctx, AsyncContext ctx) {

	    super.replyNow(mctx, ctx);
	    Object o = ctx.getMessageContext().getProperty("pogo.responder");
            if (null != o)
                mctx.setProperty("pogo.responder", o);

	}

    };

    // ///////////////////////////////////////////////////////////////////
    // Configuration related routines
    // ///////////////////////////////////////////////////////////////////

    public void configure(Configuration config)
    {
        super.configure(config);
        // configure fills ConfigMgr from scratch, while reconfigure updates the existing settings.
        // Both call the superclass first.
        m_cnfMgr.populateConfig(config.getICCLConfiguration());
    }

    public void reconfigure(Configuration config)
    {
        super.reconfigure(config);
        m_cnfMgr.updateConfiguration(config.getICCLConfiguration());
    }

    // ///////////////////////////////////////////////////////////////////////////////
    // support routines
    // ///////////////////////////////////////////////////////////////////////////////
    private BaseRDSSession getSession(MessageContext mctx)
    {
        BaseRDSSession session = null;

        InternetHeaders headers = (InternetHeaders) mctx.getProperty("request.headers");
        String[] h = headers.getHeader("soapAction");

        // Returns a new session on each call when soapAction is absent or has at least one value,
        // and null when it is present with none.
        if (null == h || h.length > 0)
            session = new BaseRDSSession();

        return session;
    }

}

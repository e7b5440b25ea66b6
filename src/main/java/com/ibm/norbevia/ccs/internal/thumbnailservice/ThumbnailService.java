/*
 * Fetches a report thumbnail by calling the dispatcher's paged report data endpoint over HTTP,
 * following redirects by hand. The resulting stream, or a default icon read from disk, is handed
 * to a ThumbnailResponder registered in the message context, and Pogo writes it out.
 * processRequest turns the path and form values into ThumbnailOptions. generateThumbnail then runs
 * the fetch on a server thread while a timer thread sets cancelRequest once waitThreshold
 * milliseconds have passed, and the calling thread polls until the fetch ends. The fields hold the
 * state of a single request, and the volatile flags are shared between the three threads.
 */
package com.ibm.norbevia.ccs.internal.thumbnailservice;

import com.norbevia.ccs.content.ContentProvider;
import com.norbevia.ccs.content.DashboardContentProvider;
import com.norbevia.ccs.exceptions.CCSGeneralException;
import com.norbevia.ccs.service.CCSSession;
import com.norbevia.ccs.service.Norbevia8Connector;
import com.norbevia.ccs.service.CommandSession;
import com.norbevia.ccs.service.ConfigMgr;
import com.norbevia.ccs.transports.XMLTransport;
import com.norbevia.ccs.utility.Utilities;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.Fault;
import com.norbevia.pogo.pdk.MessageContext;
import com.ibm.norbevia.ccs.internal.utility.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.dom4j.Namespace;

/** ThumbnailService generates thumbnail images of reports by sending request to the Pogo service. 
 *	It returns a default icon if the image cannot be generated due to various reasons. 
 */
public class ThumbnailService {
	/**
	 * Once set by TimerThread, a 200 body is no longer used, and redirects are followed only while
	 * the STATIC version is being fetched.
	 */
	volatile boolean cancelRequest = false;
	/**
	 * Milliseconds, replaced by the waitThreshold form value when one is given.
	 */
	volatile long waitThreshold = 5000;
	/**
	 * Ends TimerThread's loop; it is set when the fetch thread finishes or when processRequest
	 * catches a failure.
	 */
	volatile boolean done = false;
	
	String lastPath = null;
	String dispatcherurl = ConfigMgr.getInstance().getNorbeviaDispatcher();
	/**
	 * Created for each request in processRequest; the fetch thread stores the stream and the
	 * failed flag in it.
	 */
	ThumbnailResponder responder=null;

	InputStream thesource=null;
	private BIBusEnvelope m_request;

	private String m_resource;

	CCSSession session;

	public synchronized InputStream getSource()
	{
		return this.thesource;
	}
	
	public synchronized void setSource(InputStream src)
	{
		thesource = src;
	}
	
	/** This returns image of a requested part from a report. 
	 *  If the image cannot be generated, it returns a default icon (image).
	 * 
	 * @param bibus The BiBusEnvelope for the request.
	 * @param context The MessageContext.
	 */
	public void processRequest(BIBusEnvelope bibus, MessageContext context, CCSSession session) 
	{
		m_request = bibus;
		this.session = session;
		
		try
		{
			/** 
			 * Pogo will generate its response using this responder.
			 */
			XMLTransport transport = new XMLTransport();
			transport.setContentType("image/png");
			responder = new ThumbnailResponder(); 										
			context.setProperty("pogo.responder", responder);
			transport.prepareResponse(m_request,context,new Namespace[0]);
			
			// Get the input data from the request path and form values.
			String path_info = (String)context.getProperty("path_info");
			// Keeps everything after "thumbnail/" (10 characters), so ".../thumbnail/a/b" yields
			// "a/b"; if the marker is missing, indexOf returns -1 and the substring starts at
			// index 9.
			m_resource = path_info.substring(path_info.indexOf("thumbnail/")+10);

			String selection = m_request.getFormValue("selection");
			String height = m_request.getFormValue("height");
			String width = m_request.getFormValue("width");
			String deficon = m_request.getFormValue("deficon");
			String waitThreshold = m_request.getFormValue("waitThreshold");

			// Get cookies passed by client program
			Cookie[] cookies = CCSSession.populateCookies(m_request, context);
			
			// Build the options
			if (!Utilities.isNullOrEmpty(waitThreshold)) 
				this.waitThreshold = Integer.parseInt(waitThreshold);
			
			// LOND is the first version tried; a null width, height or deficon keeps the defaults
			// of 128, 128 and the built-in icon.
			ThumbnailOptions options = new ThumbnailOptions(selection,width,height,"LOND",deficon);
			
			// Optimizing for 0 waiting threads by checking if we want a dashboard or list report.
			if(0 == this.waitThreshold) {
				// With a zero threshold the timer cancels after about 100 ms, so a dashboard asks
				// for STATIC at once instead of waiting for the LOND attempt to be cancelled.
				if(isDashboard()) {
					options.setVersion("STATIC");
				}
			}
			
			generateThumbnail(m_resource,path_info,options,cookies);
			
		}
		catch (Exception ex)
		{
			// Any failure here, including a non-numeric waitThreshold, becomes a FAIL fault, and
			// done is set so that a running timer stops.
			context.setFault(new Fault("FAIL", ex));
			done = true;
		}
	}
	
	/**
	 * Connects with the request's credentials and looks up storeID of the second path segment;
	 * only a two-segment resource such as "x/abc" is checked. Any other shape, or a failed lookup,
	 * returns false, and a failed connect is printed before the lookup is still attempted.
	 */
	private boolean isDashboard() {
		ContentProvider cp = null;
		
		Norbevia8Connector norbevia8Connector = new Norbevia8Connector() ;
		try {
			norbevia8Connector.connectToReportServer();
		} catch (CCSGeneralException e) {
			e.printStackTrace();
		}
		norbevia8Connector.populateSDKBiBus(m_request);
		
		CommandSession commandSession = new CommandSession();
		commandSession.setConnect(norbevia8Connector);
		try {
			String searchPathTemp[] = m_resource.split("/");
			if (searchPathTemp.length == 2) 
				cp = commandSession.getProviderFromID("storeID(\"" + searchPathTemp[1] + "\")");

		} 
		catch (Exception e) {
			e.printStackTrace();
		}

		if (cp instanceof DashboardContentProvider) return true;
		else return false;
	}
	/** Serves up the Thumbnail Image.
	 *  @param searchPath The encoded search path.
	 *  @param path_info The request path info.
	 *  @param options Misc ThumbnailService options i.e height, width, etc.
	 */
	public void generateThumbnail(String searchPath, String path_info, ThumbnailOptions options, org.apache.commons.httpclient.Cookie[] cookies) throws Exception
	{
		
			Thread server = new Thread(new ServerThread(searchPath,path_info,options,cookies));
			Thread timer = new Thread(new TimerThread());
			timer.setPriority(Thread.MAX_PRIORITY);
			server.start();
			timer.start();
			
			// Polls every 100 ms with no timeout, so the caller always waits for the fetch to end;
			// the timer only changes how redirects and results are treated.
			while (server.isAlive())
				Thread.sleep(100);

			done = true;
	}

	
	// This Method name is a complete misnomber as it doesn't return anything, it just sets the source stream from the result to be reflected to the user. 
	private void getThumbnailFromServer(String searchPath, String path_info, ThumbnailOptions options, org.apache.commons.httpclient.Cookie[] cookies) throws IOException, HttpException, URISyntaxException {
		HttpMethod method = thumbnailServiceRedirect(searchPath, options, cookies);
		InputStream inputData = null;

		
		int statusCode = method.getStatusCode();
		
		// A 200 is used only if the timer has not fired; a cancelled request, often stopped at a
		// redirect, falls through to the later branches.
		if(!cancelRequest && statusCode == 200) {
			inputData = method.getResponseBodyAsStream();
		}
		else if(statusCode == 400) {
			// return default icon, which indicates a request error.
			inputData = ConfigMgr.getInstance().getFileStream(defaultIconPath(options));
			responder.setFailed(true);
		}
		// The static version was already requested, return it as is
		else if("STATIC".equals(options.getVersion())) {
			inputData = method.getResponseBodyAsStream();
		}
		// if the type of report is a dashboard fetch the second version of a dashboard
		else if(isDashboard()) {
			options.setVersion("STATIC");
			// The second fetch keeps following redirects even though the request is cancelled,
			// because followRedirect exempts STATIC.
			method = thumbnailServiceRedirect(searchPath, options, cookies);
			inputData = method.getResponseBodyAsStream();
		}
		// otherwise return default icon
		else {
			inputData = ConfigMgr.getInstance().getFileStream(defaultIconPath(options));
			responder.setFailed(true);
		}
		responder.setStream(inputData);
	}
	
	private String defaultIconPath(ThumbnailOptions options) {
		String icon = options.getDefaultIcon();
		try {
			Path base = Paths.get("icd", "images");
			// Normalizing catches names that escape the folder: "../x.gif" resolves to icd/x.gif,
			// which is outside icd/images, so the built-in icon is used instead; an unparsable
			// name takes the same fallback.
			if (icon == null || !base.resolve(icon).normalize().startsWith(base)) {
				icon = new ThumbnailOptions().getDefaultIcon();
			}
		} catch (InvalidPathException e) {
			icon = new ThumbnailOptions().getDefaultIcon();
		}
		return "/../icd/images/" + icon;
	}
	
	/**
	 * With default options and no selection, the URL is the dispatcher base +
	 * "/rds/pagedReportData/" + encoded path +
	 * "?fmt=Image&version=LOND&rowLimit=20&width=128&height=128&paged=true", with "&v=3" added for
	 * V3 sessions.
	 */
	private HttpMethod thumbnailServiceRedirect(String searchPath, ThumbnailOptions options, Cookie[] cookies) throws MalformedURLException, IOException, HttpException, URISyntaxException {
		HttpClient client;

		String baseURI = ConfigMgr.getInstance().getNorbeviaDispatcher();

		StringBuffer buffer=new StringBuffer(baseURI);
		
		buffer.append("/rds");
		buffer.append("/pagedReportData/"); 
		
		searchPath = Utilities.IRIEncode(searchPath, true);
		
		buffer.append(searchPath);
		buffer.append(options.toString());
		if(this.session.getRequestVersion() == Constants.RequestVersion.V3) {
			buffer.append("&v=3");
		}
		String dispatcherurl = buffer.toString();
		
		URL url = new URL(dispatcherurl);		
		
		client = this.getClient(url.toURI());
		
		client.getParams().setParameter("http.protocol.allow-circular-redirects", Boolean.TRUE);
		
		String urlParam = url.toString();
		
		// For https only the path and query are given to GetMethod; for http the full URL is used.
		if(url.getProtocol().equalsIgnoreCase("https")) {
			urlParam = url.getFile();
		}
		
		GetMethod method = new GetMethod(urlParam);
		// Redirects are handled by followRedirect instead, so every hop is resolved against the
		// dispatcher base and carries the cookies.
		method.setFollowRedirects(false);
		
		Utilities.addCookiesToMethod(method, cookies);
		
		client.executeMethod(method);
		return followRedirect(method, client, options, cookies);
	}
	
	private HttpClient getClient(URI uri) throws IOException{
		HttpClient client = null;
		
		try{
			client = Utilities.createClientConnection(uri);
		}catch(CCSGeneralException e){
			// The CCSGeneralException is turned into a plain IOException without its cause.
			throw new IOException();
		}
		
		return client;
	}
	
	/**
	 * Recurses once per hop and returns the last response. Recursion stops when a response has no
	 * Location header, or when cancellation is set during a non-STATIC fetch.
	 */
	private HttpMethod followRedirect(HttpMethod method, HttpClient client, ThumbnailOptions options, Cookie[] cookies) throws IOException, HttpException {
		Header redirectheader = method.getResponseHeader("location");
		
		boolean gettingStaticVersion = "STATIC".equals(options.getVersion());
		
		if (redirectheader != null && (!cancelRequest || gettingStaticVersion))
		{
			
			// Removes every "/.." and then any remaining "..", so "/a/../b" becomes "/a/b"; the
			// result is appended to the dispatcher base as a path.
			String redirectlocation = redirectheader.getValue().replaceAll("/\\.\\.", "").replaceAll("\\.\\.", "");
			lastPath = redirectlocation;
			URL dispatcherURL = new URL(ConfigMgr.getInstance().getNorbeviaDispatcher() + redirectlocation);
			GetMethod redirectmethod;
			
			if (dispatcherURL.getProtocol().equalsIgnoreCase("https")) {
				redirectmethod = new GetMethod(dispatcherURL.getFile());
			} 
			else { 
				redirectmethod = new GetMethod(dispatcherURL.toString()); 
			}
			redirectmethod.setFollowRedirects(false);
			
			Utilities.addCookiesToMethod(redirectmethod, cookies);
			client.executeMethod(redirectmethod);
			
			method = followRedirect(redirectmethod, client, options, cookies);
			
		}
		return method;
	}

	
	/**
	 * Counts in 100 ms steps and cancels once the count exceeds waitThreshold. With 5000, the
	 * count reaches 5100 after 51 sleeps, cancelRequest is set on the next pass, and the thread
	 * then returns; it also exits early when done is set.
	 */
	class TimerThread implements Runnable
	{
		int time = 0;

		public void run()
		{
			try
			{
				while (!done)
				{
					if (cancelRequest != true)
					{
						if (time > waitThreshold)
						{
							cancelRequest = true;
							continue;
						}
						time += 100;
						Thread.sleep(100);
						continue;
					}
					else
					{
						// we are done here
						return;
					}
				}
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}

	}

	/**
	 * Runs the fetch; on any exception it still gives the responder the default icon and marks it
	 * failed, so the response always has a stream unless the icon read also fails.
	 */
	class ServerThread implements Runnable
	{
		String st_resource;
		ThumbnailOptions st_options;
		OutputStream st_target;
		Cookie[] st_cookies;
		
		private final String m_pathInfo;

		public ServerThread(String searchPath, String pathInfo, ThumbnailOptions options, org.apache.commons.httpclient.Cookie[] cookies)
		{
			st_resource = searchPath;
			m_pathInfo = pathInfo;
			st_options = options;
			st_cookies = cookies;
		}

		public void run()
		{
			try
			{
				getThumbnailFromServer(st_resource, m_pathInfo, st_options, st_cookies);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				try
				{
					responder.setStream(ConfigMgr.getInstance().getFileStream(defaultIconPath(st_options)));
					responder.setFailed(true);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
			
		}
	}

}

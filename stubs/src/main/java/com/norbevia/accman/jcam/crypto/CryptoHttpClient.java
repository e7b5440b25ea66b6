/* Stand-in for the access manager's trusted HTTP client: a plain commons-httpclient client on this machine. */
package com.norbevia.accman.jcam.crypto;

import org.apache.commons.httpclient.HttpClient;

public class CryptoHttpClient extends HttpClient
{
}

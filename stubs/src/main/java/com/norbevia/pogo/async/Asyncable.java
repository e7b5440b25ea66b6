/* Stand-in for the dispatcher's contract of a handler that may run a request asynchronously. */
package com.norbevia.pogo.async;

import com.norbevia.pogo.pdk.MessageContext;

public interface Asyncable
{
    AsyncService getAsyncRequest(MessageContext ctx);
}

/*
 * Stand-in for the dispatcher's asynchronous service: invoke runs the request on the dispatcher's
 * thread; the other calls answer the client while it runs, once it is done, or when it is cancelled.
 */
package com.norbevia.pogo.async;

import com.norbevia.pogo.pdk.MessageContext;

public interface AsyncService
{
    void invoke(AsyncContext ctx);

    void workingImpl(MessageContext mctx, AsyncContext ctx);

    void stillWorkingImpl(MessageContext mctx, AsyncContext ctx);

    void responseReadyImpl(MessageContext mctx, AsyncContext ctx);

    void abandonImpl(AsyncContext ctx);

    void cancel(MessageContext mctx, AsyncContext ctx);

    int getAsyncThreshold();
}

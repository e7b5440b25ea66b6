/* Stand-in for the dispatcher's responder of replies with attachments; this host sends none, so it is the message responder. */
package com.norbevia.pogo.impl;

public class PogoSOAPAttachmentResponder extends PogoSOAPMessageResponder
{
}

package com.norbevia.ccs.service;

import java.io.IOException;
import java.io.InputStream;

  /**
   * Support input stream that ignores the text before the first '<',
   * i.e. the PP-specific content
   */
  public class PPInputStream extends GovernedInputStream
  {
      public PPInputStream(String key, long timeout, InputStream in) {
	  super(key, timeout,in);
	  m_bFirstCharRead = false;
      }

      public PPInputStream(String key, long timeout, long conversationStartTime, InputStream in) {
	  super(key, timeout, conversationStartTime, in);
	  m_bFirstCharRead = false;
      }

      /**
       * The first call skips bytes up to the first '<' and returns that '<', or -1 if the stream
       * ends before one is found. Every later call reads straight through.
       */
      public int read() throws java.io.IOException {
	  int icount=0;
	  if(!m_bFirstCharRead)
	    {
	      int ch=0;
	      do {
		ch=super.read();
	      } while (ch != '<' && ch != -1);
	      m_bFirstCharRead = true;
	      return ch;
	    }
	  else
	    {
	      return super.read();
	    }
      }

      public int read(final byte[] b, int off, int len) throws java.io.IOException {
	int nread = 0;
	int startPos=-1;
	if(!m_bFirstCharRead )
	  { do {
	    nread = super.read(b, off, len);
	    for(int i=off;i< off+nread;i++)
	      {
		if(b[i] == (byte)'<')
		  {
		    startPos = i;
		    break;
		  }
	      }
	  }
	    while(nread != -1 && startPos == -1);

	  if(startPos != -1 )
	    {
	      nread -= startPos-off;
	      System.arraycopy(b, startPos, b, off, nread);
	     }
	  m_bFirstCharRead=true;
	  }
	else
	  {
	    nread = super.read(b, off, len);
	  }
	return nread;

      }

      public int read(final byte[] b) throws java.io.IOException {
	int nread = 0;
	int startPos=-1;
	if(!m_bFirstCharRead )
	  { do {
	    nread = super.read(b);
	    for(int i=0;i< nread;i++)
	      {
		if(b[i] == (byte)'<')
		  {
		    startPos = i;
		    break;
		  }
	      }
	  }
	    while(nread != -1 && startPos == -1);

	  if(startPos != -1 )
	    {
	      nread -= startPos;
	      System.arraycopy(b, startPos, b, 0, nread);
	     }
	  m_bFirstCharRead=true;
	  }
	else
	  {
	    nread = super.read(b);
	  }
	return nread;

      }


      /**
       * Clearing the flag means the first single-byte read after a reset scans for '<' again.
       */
      public  synchronized void reset() throws IOException {
	m_bFirstCharRead = false;
	super.reset();
      }

      private boolean m_bFirstCharRead;
  }

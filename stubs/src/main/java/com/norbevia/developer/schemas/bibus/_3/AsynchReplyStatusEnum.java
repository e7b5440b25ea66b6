/* Stand-in for the BI server SDK type AsynchReplyStatusEnum: named constants. */
package com.norbevia.developer.schemas.bibus._3;

public class AsynchReplyStatusEnum implements java.io.Serializable {
    public static final AsynchReplyStatusEnum complete = new AsynchReplyStatusEnum("complete");
    public static final AsynchReplyStatusEnum conversationComplete = new AsynchReplyStatusEnum("conversationComplete");
    public static final AsynchReplyStatusEnum stillWorking = new AsynchReplyStatusEnum("stillWorking");
    public static final AsynchReplyStatusEnum working = new AsynchReplyStatusEnum("working");
    private final String _value;
    protected AsynchReplyStatusEnum(String value) { _value = value; }
    public String getValue() { return _value; }
    public String toString() { return _value; }
}

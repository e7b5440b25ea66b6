/* Stand-in for the BI server SDK type AsynchDetailParameters: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class AsynchDetailParameters extends AsynchDetail {
    private BaseParameter[] parameters;
    public BaseParameter[] getParameters() { return parameters; }
    public void setParameters(BaseParameter[] parameters) { this.parameters = parameters; }
}

/* Stand-in for the BI server SDK type AsynchDetailParameterValues: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class AsynchDetailParameterValues extends AsynchDetail {
    private ParameterValue[] parameters;
    public ParameterValue[] getParameters() { return parameters; }
    public void setParameters(ParameterValue[] parameters) { this.parameters = parameters; }
}

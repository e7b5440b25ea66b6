/* Stand-in for the BI server SDK type BaseReport: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class BaseReport extends BaseClass {
    private BaseClassArrayProp contact;
    private StringProp contactEMail;
    private StringProp defaultDescription;
    private BooleanProp executionPrompt;
    private OptionArrayProp options;
    private ParameterValueArrayProp parameters;
    public BaseClassArrayProp getContact() { return contact; }
    public void setContact(BaseClassArrayProp contact) { this.contact = contact; }
    public StringProp getContactEMail() { return contactEMail; }
    public void setContactEMail(StringProp contactEMail) { this.contactEMail = contactEMail; }
    public StringProp getDefaultDescription() { return defaultDescription; }
    public void setDefaultDescription(StringProp defaultDescription) { this.defaultDescription = defaultDescription; }
    public BooleanProp getExecutionPrompt() { return executionPrompt; }
    public void setExecutionPrompt(BooleanProp executionPrompt) { this.executionPrompt = executionPrompt; }
    public OptionArrayProp getOptions() { return options; }
    public void setOptions(OptionArrayProp options) { this.options = options; }
    public ParameterValueArrayProp getParameters() { return parameters; }
    public void setParameters(ParameterValueArrayProp parameters) { this.parameters = parameters; }
}

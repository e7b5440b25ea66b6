/* Stand-in for the BI server SDK type AddOptions: plain properties. */
package com.norbevia.developer.schemas.bibus._3;

public class AddOptions implements java.io.Serializable {
    private UpdateActionEnum updateAction;
    public UpdateActionEnum getUpdateAction() { return updateAction; }
    public void setUpdateAction(UpdateActionEnum updateAction) { this.updateAction = updateAction; }
}

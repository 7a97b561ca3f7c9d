// Stand-in for the Tencent IM SDK's TIMUser (SDK not served here): the account that logs in.
package com.tencent;

public class TIMUser {
    private String identifier;

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }
}

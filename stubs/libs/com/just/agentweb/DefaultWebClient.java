// Stand-in for AgentWeb's DefaultWebClient (com.just.agentweb:agentweb is not served): only its choice of whether a
// link with another app's scheme may open that app (see AgentWeb.AgentBuilder.setOpenOtherPageWays).
package com.just.agentweb;

public final class DefaultWebClient {
    private DefaultWebClient() {
    }

    public enum OpenOtherPageWays {
        /** Never hand a link to another app. */
        DISALLOW
    }
}

// Stand-in for the customer-service chat SDK (Hyphenate helpdesk), written for this app;
// not the vendor's code. Only the members the app calls.
package com.hyphenate.helpdesk.callback;

public interface Callback {

    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}

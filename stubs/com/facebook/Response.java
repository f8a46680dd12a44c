// Stand-in for the Facebook SDK's Response: the stand-in /me request never fails, so a response
// carries nothing beyond the user handed to the callback.
package com.facebook;

public class Response {

    Response() {
    }
}

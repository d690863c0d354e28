/* Stand-in for the Flurry SDK's request method type. */
package com.flurry.android;

public enum gq {
    METHOD_GET,
    METHOD_POST,
    METHOD_PUT,
    METHOD_DELETE
}

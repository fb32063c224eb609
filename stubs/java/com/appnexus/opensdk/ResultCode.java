// Stand-in for the AppNexus SDK's ResultCode: the one failure the stand-in reports.
package com.appnexus.opensdk;

public enum ResultCode {
    UNABLE_TO_FILL
}

/*
 * Stand-in for the OtpView library's completion listener (not served by the registries here).
 */
package com.mukesh;

public interface OnOtpCompletionListener {
    void onOtpCompleted(String otp);
}

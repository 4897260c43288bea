/*
 * Verification code request state: phone, code, type, retry counts and whether the code was sent,
 * all starting null, zero or false.
 */
package com.torleto.client.model.param;

public class VerificationCodeParams {
    public String phone = null;
    public String code = null;
    public VerificationCodeModelEnum type;
    public int retryCount = 0;
    public int maxRetry = 0;
    public boolean sent;

    public VerificationCodeParams(){
        sent = false;
    }
}

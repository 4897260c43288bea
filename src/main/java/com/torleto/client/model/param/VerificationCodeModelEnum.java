package com.torleto.client.model.param;

/** The purpose a verification code is asked for; its name is the "model" the server takes. */
public enum VerificationCodeModelEnum {
    unknow, reg, forget, uppwd, bind, phoneauth, accountpwd
}

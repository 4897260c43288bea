/*
 * Login form values plus the chosen login type, which is "accountpwd", "phone" or "thirdphone"
 * once a setter has run and null before.
 */
package com.torleto.client.model.param;

public class LoginTypeParams {

    private String loginType;
    public String thirdPhone;
    public String password;
    public String code;
    /**
     * phone starts as "" rather than null, and reset restores that.
     */
    public String phone = "";

    public String getLoginType(){
        return loginType;
    }

    /** Back to the state of a new instance. */
    public void reset(){
        loginType = null;
        thirdPhone = null;
        password = null;
        code = null;
        phone = "";
    }

    public boolean isAccountPwd(){
        // Compared constant-first, so a null type gives false instead of throwing.
        return "accountpwd".equals(getLoginType());
    }

    public void setAccountPwd(){
        loginType = "accountpwd";
    }

    public void setPhoneLogin(){
        loginType = "phone";
    }

    public void setThirdPhoneLogin(){
        loginType = "thirdphone";
    }
}

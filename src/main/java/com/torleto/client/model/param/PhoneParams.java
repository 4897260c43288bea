/*
 * Phone contact parameters: phone, name and mail with a state and a count. Name and mail are
 * exposed through getters and the has-checks, with no setters in this class.
 */
package com.torleto.client.model.param;

import app.json.StringUtils;

public class PhoneParams extends ParamsBase {
    private String phone;
    private String name;
    private String mail;
    private int state;
    private int count;

    public void setState(int state){this.state = state;}
    public void setCount(int count){this.count = count;}
    public void setPhone(String phoneNumber){phone = phoneNumber;}
    public boolean hasPhone(){return StringUtils.isEmpty(phone);}
    public String getPhone(){return phone;}
    public int getState(){return state;}
    public String getName(){return name;}
    public int getCount(){return count;}
    public String getMail(){return mail;}
    public boolean hasName(){return StringUtils.isEmpty(name);}
    public boolean hasMail(){return StringUtils.isEmpty(mail);}
}

package com.torleto.client.list.user;

import com.torleto.client.data.user.UserDetail;

/** The user at the other end of a call: a UserDetail under the name the call view imports. */
public class CallUserInfo extends UserDetail {
}

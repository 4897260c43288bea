/*
 * Chooses the prompt a profile screen shows for a user. Each method returns a PairInfo with text
 * and either a type or an action name, or null when no prompt is due.
 */
package com.torleto.client.ui;

import com.torleto.client.R;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.list.PairInfo;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.data.user.UserInfo2;
import com.torleto.client.data.user.Verification;
import com.torleto.client.storage.VerificationDao;
import com.torleto.platform.tools.ResUtils;
import app.json.StringUtils;

public class TipMessages {
	/**
	 * Returns the real-name prompt, type 2, for a cached user whose role is not 1. An unknown user
	 * or role 1 gets null.
	 */
	public static PairInfo getRealNameTip(long uid) {
		UserInfo2 u = CallDataHolder.getInstance().getUserInfo(uid, true);
		if (null != u && u.role != 1) {
			PairInfo pairInfo = new PairInfo();
			pairInfo.text = ResUtils.getString(R.string.auth_realname_tip_msg);
			pairInfo.type = 2;
			return pairInfo;
		}
		return null;
	}

	public static PairInfo getDefaultTip() {
		PairInfo pairInfo = new PairInfo();
		pairInfo.text = ResUtils.getString(R.string.profile_default_tip_msg);
		pairInfo.type = 1;

		return pairInfo;
	}

	/**
	 * Checks in a fixed order and returns the first match. A missing avatar comes first, then an
	 * industry or birthday equal to the empty string (null does not count). Last is a verification
	 * record whose realStatus is neither 1 nor 2. A user status of 1 selects the self-worded
	 * texts. With no cached user, or no verification record, the result is null.
	 */
	public static PairInfo getProfileTip(long uid) {
		UserDetail userDetail = CallDataHolder.getInstance().getUserInfo(uid, true);
		Verification ver = VerificationDao.loadFullProfile(uid);
		if (userDetail != null) {
			boolean isMine = userDetail.status == 1;

			if (StringUtils.isEmpty(userDetail.avatar)) {
				PairInfo pairInfo = new PairInfo();
				pairInfo.action = "open_edit_header";
				if (isMine) {
					pairInfo.text = ResUtils.getString(R.string.profile_lacks_header2);
				} else {
					pairInfo.text = ResUtils.getString(R.string.profile_lacks_header);
				}

				return pairInfo;
			}

			if ("".equals(userDetail.industry) || "".equals(userDetail.birthday)) {
				PairInfo pairInfo = new PairInfo();
				pairInfo.action = "open_userCard";
				if (isMine) {
				 pairInfo.text = ResUtils.getString(R.string.profile_self_base_tip_msg);
			 	} else {
				 pairInfo.text = ResUtils.getString(R.string.profile_other_base_tip_msg);
			 }
				return pairInfo;
			}

			if (ver != null) {
				//认证过了，不用提醒
				if (ver.realStatus == 1 || ver.realStatus == 2)
					return null;

				PairInfo pairInfo = new PairInfo();
				pairInfo.action = "open_auth_real";
				if (isMine) {
				 pairInfo.text = ResUtils.getString(R.string.profile_self_tip_msg);
			 } else {
				 pairInfo.text = ResUtils.getString(R.string.profile_other_tip_msg);
			 }
				return pairInfo;
			}

		}

		return null;
	}
}

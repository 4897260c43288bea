/*
 * Picks a CallJudgeStatus for a call from the current user to a target user, using both UserDetail
 * records and switches read from AppContext, SettingsDao, AppPreferences and ChannelShield.
 * judgeCallStatus applies a pre-call gate and then tests the target in a fixed order. The two
 * ByType methods branch on the current user's callType code and use canTaPayCall to choose between
 * TA_PAY_CALL and CALL. All methods are static and keep no state.
 */
package com.torleto.client.tools.judge;

import app.core.AppContext;
import com.torleto.client.app.ChannelShield;
import com.torleto.client.data.user.UserDetail;
import com.torleto.client.storage.AppPreferences;
import com.torleto.client.storage.SettingsDao;

/**
 * 通话条件判断
 */
public class CallJudge {

    /**
     * 判断当前用户对目标用户是否可以发起通话
     */
    public static CallJudgeStatus judgeCallStatus(UserDetail user,UserDetail sjUser){
        // isPreCallAllowed gets sjUser as its first argument. So here it requires the target's
        // status to be 2 and the current user's status and enabled to be 1, plus the channel and
        // settings switches. If that fails, the result is CALL and none of the target checks run.
        if(isPreCallAllowed(sjUser, user)){
            // The first matching check wins. For example, an available target with cached flag X
            // at 1 gets ME_NEED_REAL even if it also fails the auth and level checks.
            if (AppContext.getCachedIntX()==1&&sjUser.isAvailable()){
                return CallJudgeStatus.ME_NEED_REAL;
            }
            if (AppContext.getCachedIntW()==1&&sjUser.hotness<5){
                return CallJudgeStatus.NEED_HEADURL_NORMAL;
            }
            if (!sjUser.isSysAuthed()){
                return CallJudgeStatus.ME_NEED_SYSAUTH_LEVEL;
            }
            if (sjUser.level<AppContext.getCachedIntD()){
                return CallJudgeStatus.ME_NEED_CREATE_ALBUM;
            }

            return CallJudgeStatus.TA_PAY_CALL;
        }
        return CallJudgeStatus.CALL;

    }

    /**
     * 判断是否具有判断信息
     */
    public static boolean hasJudgeInfo(UserDetail user,UserDetail sjUser){
        // Only the current user's callType is looked at. Both ByType methods read callType.typeA
        // or typeB directly, so they need this to be true.
        return user.callType!=null;
    }


    /**
     * 判断是否满足预通话条件
     */
    private static boolean isPreCallAllowed(UserDetail user,UserDetail sjUser) {
        return ChannelShield.allowsFeature1010()
                && user.status == 2
                && SettingsDao.getInt4() == 1
                && sjUser.status == 1
                && sjUser.enabled == 1;
    }

    /**
     * 判断是否可以以对方付费方式拨打
     */
    private static boolean canTaPayCall(UserDetail sjUser,UserDetail meUser) {
        // Runs the same target checks as judgeCallStatus, in the same order, but returns false at
        // the first one that blocks. It then adds the current user's status and enabled tests and
        // does not consult ChannelShield.
        if (sjUser.status != 2) {
            return false;
        }
        if (AppContext.getCachedIntX()==1&&sjUser.isAvailable()){
            return false;
        }
        if (AppContext.getCachedIntW()==1&&sjUser.hotness<5){
            return false;
        }
        if (!sjUser.isSysAuthed()){
            return false;
        }
        if (sjUser.level<AppContext.getCachedIntD()){
            return false;
        }
        return SettingsDao.getInt4() == 1
                && meUser.status == 1
                && meUser.enabled == 1;
    }



    /**
     * typeB 4 needs a verified target and 2 needs friendship. Code 1 needs a verified target or a
     * friend only when Tf is 2 or 3. Any other code gives CALL without the pay check. When the
     * gate passes, canTaPayCall chooses TA_PAY_CALL over CALL.
     */
    public static CallJudgeStatus judgeCallStatusByTypeB(UserDetail user,UserDetail sjUser){
        if(user.callType.typeB==4){
            // A target counts as verified when its role is 1 and it has either no verification
            // record or one with realStatus 1.
            if(sjUser.role == 1&&(sjUser.verification==null||sjUser.verification.realStatus==1)){
                if(canTaPayCall(sjUser,user)) {
                    return CallJudgeStatus.TA_PAY_CALL;
                }else{
                    return CallJudgeStatus.CALL;
                }
            }else{
                return CallJudgeStatus.NEED_REAL;
            }
        }else if(user.callType.typeB==2){
            // A missing relation passes here, so only a known non-friend gets NEED_FRIEND. The
            // code-1 branch below treats a missing relation as not a friend.
            if(user.relation!=null&&!user.relation.friend){
                return CallJudgeStatus.NEED_FRIEND;
            }
            if(canTaPayCall(sjUser,user)) {
                return CallJudgeStatus.TA_PAY_CALL;
            }else{
                return CallJudgeStatus.CALL;
            }
        }else if(user.callType.typeB==1){
            int showLevel = AppPreferences.getConfigTf();
            // Tf 3 turns the gate on for both call types, 2 only for typeB, and 1 only for typeA.
            // For example, Tf 1 sends a typeB 1 call straight to the pay check.
            if(showLevel==2||showLevel==3){
                if(!(sjUser.role == 1&&(sjUser.verification==null||sjUser.verification.realStatus==1))){
                    if(user.relation==null||!user.relation.friend){
                        return CallJudgeStatus.NEED_REAL_FRIEND;
                    }
                    if(canTaPayCall(sjUser, user)) {
                        return CallJudgeStatus.TA_PAY_CALL;
                    }else{
                        return CallJudgeStatus.CALL;
                    }
                }else {
                    if(canTaPayCall(sjUser,user)) {
                        return CallJudgeStatus.TA_PAY_CALL;
                    }else{
                        return CallJudgeStatus.CALL;
                    }
                }
            }else {
                if(canTaPayCall(sjUser,user)) {
                    return CallJudgeStatus.TA_PAY_CALL;
                }else{
                    return CallJudgeStatus.CALL;
                }
            }
        }else {
            return CallJudgeStatus.CALL;
        }
    }

    /**
     * Same tree as judgeCallStatusByTypeB, driven by callType.typeA. Its code-1 gate applies when
     * Tf is 1 or 3.
     */
    public static CallJudgeStatus judgeCallStatusByTypeA(UserDetail user,UserDetail sjUser){
        if(user.callType.typeA==4){
            if(sjUser.role == 1&&(sjUser.verification==null||sjUser.verification.realStatus==1)){
                if(canTaPayCall(sjUser,user)) {
                    return CallJudgeStatus.TA_PAY_CALL;
                }else{
                    return CallJudgeStatus.CALL;
                }
            }else{
                return CallJudgeStatus.NEED_REAL;
            }
        }else if(user.callType.typeA==2){
            if(user.relation!=null&&!user.relation.friend){
                return CallJudgeStatus.NEED_FRIEND;
            }
            if(canTaPayCall(sjUser,user)) {
                return CallJudgeStatus.TA_PAY_CALL;
            }else{
                return CallJudgeStatus.CALL;
            }
        }else if(user.callType.typeA==1){
            int showLevel = AppPreferences.getConfigTf();
            if(showLevel==1||showLevel==3){
                if(!(sjUser.role == 1&&(sjUser.verification==null||sjUser.verification.realStatus==1))){
                    if(user.relation==null||!user.relation.friend){
                        return CallJudgeStatus.NEED_REAL_FRIEND;
                    }
                    if(canTaPayCall(sjUser,user)) {
                        return CallJudgeStatus.TA_PAY_CALL;
                    }else{
                        return CallJudgeStatus.CALL;
                    }
                }else{
                    if(canTaPayCall(sjUser,user)) {
                        return CallJudgeStatus.TA_PAY_CALL;
                    }else{
                        return CallJudgeStatus.CALL;
                    }
                }
            }else {
                if(canTaPayCall(sjUser, user)) {
                    return CallJudgeStatus.TA_PAY_CALL;
                }else{
                    return CallJudgeStatus.CALL;
                }
            }
        }else{
            return CallJudgeStatus.CALL;
        }
    }
}

package com.torleto.client.uiBase;

/**
 * The screens that ActivityNavigator opens. Names starting with A have an activity of their own;
 * names starting with V are pages hosted by EntityActivity, which reads the name back from the
 * "ViewType" extra.
 */
public enum ViewType {
    NONE,
    AAlbumItemDetail, ACallChating, AChating, ACoterieContribute, ADynamicContribute,
    ADynamicPaperDetail, AGALLERY, AMemberRecharge, AMoneyRecharge, AMoneyRecharge2,
    AMoreCoterie, AProperty, APublishUserAlbumPhoto, AReport, ATopicPaperDetail,
    VAlbumUserList, VBindAlipay, VBindPhone, VBindPhoneShow, VChatSayHello, VCircleTopicList,
    VCoterieTopicHotUser, VCoterieTopicIndex, VCreateTopic, VDouTaRecommend, VExtractProfitOrder,
    VFinePushCateSelect, VFreeBack, VGetPwd, VGuardRank, VIdentity, VInputInvitationCode,
    VInputLoginCode, VLogin, VLoginReg, VMainMe, VMainRank, VMemberIndex, VMoneyPwd, VMyCard,
    VMyCollentList, VMyGuardian, VMyPublishList, VOtherUserList, VPhoneMsgLogin, VPwdUpdate,
    VRank, VReadData, VRelationUser, VReport, VSettingAbout, VSettingList, VSettingNewNotify,
    VSettingPrivacyList, VSettingUserAndSafety, VShowUserInfo, VShowVipPrivilegeList, VSoulMatch,
    VTagFindUser, VThirdPhoneBind, VTopicItemSelect, VUserAppointment, VUserBeauty,
    VUserCarInfo, VUserFollowAndFans, VUserGift, VUserInfoAlbum, VUserInfoEdit, VUserJob,
    VUserLook, VUserPeopleAuthentication, VUserPeopleAuthenticationPhoto, VUserPersonalityTag,
    VUserPraise, VUserSettingTalk, VUserTopic, VUserUpdateAge, VUserUpdateCity,
    VUserUpdateHeader, VUserUpdateManTalkPay, VUserUpdateName, VUserUpdateSound,
    VUserUpdateUserInfo, VUserWillterIndex, VVoteEdit, VWorkUserList;

    /** The type named by name, or NONE for a null or unknown name. */
    public static ViewType valueOfDefault(String name) {
        if (name == null) {
            return NONE;
        }
        try {
            return valueOf(name);
        } catch (IllegalArgumentException e) {
            return NONE;
        }
    }
}

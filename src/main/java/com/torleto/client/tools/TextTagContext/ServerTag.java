package com.torleto.client.tools.TextTagContext;

/**
 * Tags that the server, links in text ("scheme://tag?key=value") and the pages hand to
 * TagNavigator.openTag, which dispatches on the ordinal: each constant stands at the ordinal of the
 * case that opens its screen. reserved_N stand at ordinals that no case handles.
 */
public enum ServerTag {
    NONE, reserved_1, finish_app, open_reg, open_login, open_new_reg, open_login_reg, open_help,
    open_user_routine_task, open_url, open_webSite, open_property, open_map, open_location_select,
    open_album_select, appInside_openPrivacyPolicy, open_agreement, open_userLevelInfo,
    open_vipPrivilegItemInfo, open_chat, open_userInfo, open_task_center, open_gmc,
    open_recharge_remark, open_extProfitRemark, open_resume_edit, open_blank, reserved_27,
    reserved_28, open_recharge, open_vip, reserved_31, open_notice, open_photo, open_image,
    reserved_35, ui_coteric_paper_detail, ui_user_album_photo, ui_user_album_sound,
    ui_user_album_video, ui_coteric_topic, ui_work_user_list, reserved_42, reserved_43,
    reserved_44, reserved_45, reserved_46, reserved_47, reserved_48, reserved_49, reserved_50,
    reserved_51, reserved_52, reserved_53, reserved_54, open_function, open_contact,
    open_level_remark, ui_dynamic_paper_detail, ui_finePush_detail, open_auth_real,
    open_publish_rule, open_dynamic_exp, open_paper_original, open_female_right, open_invite,
    open_mark_money, open_seek_god, invite_app, open_share, open_share_app, modify_user_header,
    modify_user_album, open_user_main, open_my_publish, open_coterie_contribute,
    open_dynamic_contribute, open_routine_task, open_invitation_code, open_bind_alipay,
    open_identity, open_account_safety, open_feedback, open_member_agreement, open_main_me,
    open_main_community, open_cpIndex, open_main_dynamic, open_main_chat, open_main_rank,
    open_main_coteric, open_update_sound, open_level_info, open_sys_permission, open_setSocial,
    ui_user_detail, open_my_card, open_main_ta, open_writer_index, open_soul_match,
    open_other_list, open_web_page_27, open_web_page_28, open_web_page_29, open_web_page_30,
    open_web_page_31, open_applyAnchor, open_web_page_33, open_user_topic, open_rebate,
    open_web_page_36, open_web_page_37, open_web_page_38, copy_auto_reply_content, ui_dial_num,
    private_commentParent, ui_callMissTip, reserved_117, reserved_118, reserved_119,
    open_web_page_35,
    // Tags that in-app text and the call panel hand to their own listeners, past the dispatched ordinals.
    appInside_openUserReportTalkVoide, appInside_openPermissionTips, appInside_SayHello,
    appInside_openGift, appInside_privilege, appInside_talkCall, appInside_notify_ta_real,
    appInside_typewriting,
    // Ad wall tags (AdWallTags).
    adwall_baidu, adwall_limei, adwall_dianjin, adwall_wanpu, adwall_youmi, adwall_yijifeng;
}

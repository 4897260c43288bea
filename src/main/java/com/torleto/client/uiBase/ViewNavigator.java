package com.torleto.client.uiBase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.torleto.client.R;
import com.torleto.client.ui.account.AuthStatusPage;
import com.torleto.client.ui.account.IdentityVerifyPage;
import com.torleto.client.ui.account.IdentityVerifyPage2;
import com.torleto.client.ui.account.PasswordResetPage;
import com.torleto.client.ui.account.PasswordResetPage2;
import com.torleto.client.ui.account.PhoneBindPage;
import com.torleto.client.ui.account.PhoneStatusPage;
import com.torleto.client.ui.account.PhotoUploadPage;
import com.torleto.client.ui.account.security.AboutSettingsPage;
import com.torleto.client.ui.account.security.AccountSecurityView;
import com.torleto.client.ui.account.security.MainSettingsPage;
import com.torleto.client.ui.activity.UiCallChatMain;
import com.torleto.client.ui.activity.UiChating;
import com.torleto.client.ui.activity.UiCoterieContribute;
import com.torleto.client.ui.activity.UiDataItemDetailInfo;
import com.torleto.client.ui.activity.UiDynamicContribute;
import com.torleto.client.ui.activity.UiGallery;
import com.torleto.client.ui.activity.UiMemberRecharge;
import com.torleto.client.ui.activity.UiMoneyRecharge;
import com.torleto.client.ui.activity.UiMoreCoterie;
import com.torleto.client.ui.activity.UiPaperContribute;
import com.torleto.client.ui.activity.UiProperty;
import com.torleto.client.ui.activity.UiUserReport;
import com.torleto.client.ui.album.VerifyTabPage;
import com.torleto.client.ui.album.PostDetailActivity;
import com.torleto.client.ui.album.UserAlbumPage;
import com.torleto.client.ui.album.VerifyPhotoPage;
import com.torleto.client.ui.audiohome.AudioHomeListPage;
import com.torleto.client.ui.audiohome.CallSelectView;
import com.torleto.client.ui.audiohome.PersonalityTagView;
import com.torleto.client.ui.chat.ConversationListPage;
import com.torleto.client.ui.chat.PraiseListPage;
import com.torleto.client.ui.chat.PrivateChatView;
import com.torleto.client.ui.comment.MediaViewerPage;
import com.torleto.client.ui.comment.PaperClassifyPage;
import com.torleto.client.ui.coterie.topic.CoterieTagPage;
import com.torleto.client.ui.coterie.topic.TopicDetailPage;
import com.torleto.client.ui.coterie.topic.TopicHotUsersFragment;
import com.torleto.client.ui.coterie.topic.TopicPostPage;
import com.torleto.client.ui.coterie.topic.TopicPublishPage;
import com.torleto.client.ui.coterie.topic.TopicSelectPage;
import com.torleto.client.ui.coterie.topic.TopicTabsFragment;
import com.torleto.client.ui.dynamic.list.PostDetailPage;
import com.torleto.client.ui.feedtabs.FeedTabsFragment;
import com.torleto.client.ui.guard.GuardRankPage;
import com.torleto.client.ui.guard.GuardTabPage;
import com.torleto.client.ui.home.RankTabsPage;
import com.torleto.client.ui.page.home.HomePage;
import com.torleto.client.ui.profile.CoteriePage;
import com.torleto.client.ui.profile.DynamicPaperListPage;
import com.torleto.client.ui.profile.ItemDetailPage;
import com.torleto.client.ui.profile.LoginTabPage;
import com.torleto.client.ui.profile.PhoneCodeVerifyPage;
import com.torleto.client.ui.profile.PhoneLoginPage;
import com.torleto.client.ui.profile.RegisterPage;
import com.torleto.client.ui.profile.ResetPasswordPage;
import com.torleto.client.ui.profile.TabbedCardPage;
import com.torleto.client.ui.profile.UserDynamicPage;
import com.torleto.client.ui.profile.UserInfoEditPage;
import com.torleto.client.ui.profile.UserProfilePage;
import com.torleto.client.ui.profile.VisitorListPage;
import com.torleto.client.ui.profile.WorkUserListPage;
import com.torleto.client.ui.profile.AvatarPage;
import com.torleto.client.ui.profile.BeautyPanel;
import com.torleto.client.ui.profile.BindAccountPage;
import com.torleto.client.ui.profile.BirthdayActivity;
import com.torleto.client.ui.profile.CharLimitEditPanel;
import com.torleto.client.ui.profile.LocationEditPage;
import com.torleto.client.ui.profile.PersonalityEditPage;
import com.torleto.client.ui.profile.PersonalityTagSelectPage;
import com.torleto.client.ui.profile.PhoneVerifyView;
import com.torleto.client.ui.profile.ProfileEditPage;
import com.torleto.client.ui.profile.SwitchSettingPage;
import com.torleto.client.ui.profile.TagEditActivityPage;
import com.torleto.client.ui.profile.UserInfoEditor;
import com.torleto.client.ui.recharge.MemberRechargePage;
import com.torleto.client.ui.recharge.RechargePage;
import com.torleto.client.ui.recharge.UserOpenServicePage;
import com.torleto.client.ui.recharge.VipCenterPage;
import com.torleto.client.ui.recharge.VipPrivilegePage;
import com.torleto.client.ui.recharge.WithdrawPage;
import com.torleto.client.ui.screen.BrowserPage;
import com.torleto.client.ui.screen.VoteEditPage;
import com.torleto.client.uiBase.activity.EntityActivity;

/**
 * The app's navigator: maps each ViewType to the activity that shows it and, for pages hosted by
 * EntityActivity, to the page that createEntity builds. AppManager.init creates it, which makes it
 * the instance that ActivityNavigator.getInstance() returns.
 */
public class ViewNavigator extends ActivityNavigator
{
    public ViewNavigator()
    {
        instance = this;
    }

    /** The activity that opens the type; pages without an activity of their own use EntityActivity. */
    public Class<?> getActivityClass(ViewType type)
    {
        switch (type)
        {
            case ACallChating:
                return UiCallChatMain.class;
            case AProperty:
            case VFreeBack:
                return UiProperty.class;
            case AReport:
            case VReport:
                return UiUserReport.class;
            case AAlbumItemDetail:
                return UiDataItemDetailInfo.class;
            case AChating:
                return UiChating.class;
            case ACoterieContribute:
                return UiCoterieContribute.class;
            case ADynamicContribute:
                return UiDynamicContribute.class;
            case ADynamicPaperDetail:
            case ATopicPaperDetail:
                return UiPaperContribute.class;
            case AGALLERY:
                return UiGallery.class;
            case AMemberRecharge:
            case AMoneyRecharge2:
                return UiMemberRecharge.class;
            case AMoneyRecharge:
                return UiMoneyRecharge.class;
            case AMoreCoterie:
                return UiMoreCoterie.class;
            default:
                return EntityActivity.class;
        }
    }

    @Override
    public Intent createIntent(ViewType type, Context context, Intent intent)
    {
        if (intent == null)
        {
            intent = new Intent();
        }
        intent.setClass(context, getActivityClass(type));
        intent.putExtra("ViewType", type.name());
        if (type == ViewType.VFreeBack && intent.hasExtra("m_type"))
        {
            // The feedback link (open_feedback) hands the form's values: the form with pictures.
            intent.setClass(context, EntityActivity.class);
        }
        else if (type == ViewType.VFreeBack)
        {
            // UiProperty shows the feedback page in its model 2.
            intent.putExtra("m_model", 2);
        }
        if (!(context instanceof Activity))
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    public Object createEntity(ViewType type, EntityActivity activity, Intent intent)
    {
        if (intent == null)
        {
            intent = new Intent();
        }
        switch (type)
        {
            case VMyPublishList:
                return new CoteriePage(activity);
            case VUserTopic:
                return new DynamicPaperListPage(activity, intent.getLongExtra("content", 0));
            case VRelationUser:
                return new VisitorListPage(activity, 0, R.string.avatar_change);
            case VUserFollowAndFans:
                return new TabbedCardPage(activity);
            case AAlbumItemDetail:
                return new PostDetailActivity(activity);
            case AChating:
                return new PrivateChatView(activity);
            case ACoterieContribute:
                return new TopicPublishPage(activity);
            case ADynamicContribute:
                return new com.torleto.client.ui.dynamic.list.PublishPage(activity);
            case ADynamicPaperDetail:
                return new PostDetailPage(activity);
            case ATopicPaperDetail:
                return new TopicPostPage(activity);
            case AGALLERY:
                // open_photo and open_image hand over the urls, index, type, id and uid that
                // MediaViewerPage reads.
                return new MediaViewerPage(activity);
            case AMemberRecharge:
                return new MemberRechargePage(activity);
            case AMoneyRecharge:
                return new RechargePage(activity);
            case AMoneyRecharge2:
            case VMemberIndex:
                return new VipCenterPage(activity);
            case AMoreCoterie:
                return new CoterieTagPage(activity);
            case APublishUserAlbumPhoto:
                return new VerifyPhotoPage(activity);
            case VAlbumUserList:
                return new VerifyTabPage(activity);
            case VBindAlipay:
                return new IdentityVerifyPage(activity);
            case VBindPhone:
                return new PhoneBindPage(activity);
            case VBindPhoneShow:
                return new PhoneStatusPage(activity);
            case VChatSayHello:
                return new ConversationListPage(activity);
            case VCircleTopicList:
                return new TopicTabsFragment(activity);
            case VTopicItemSelect:
                return new TopicSelectPage(activity);
            case VCoterieTopicHotUser:
                return new TopicHotUsersFragment(activity);
            case VCoterieTopicIndex:
                return new TopicDetailPage(activity);
            case VCreateTopic:
                return new TopicPostPage(activity);
            case VDouTaRecommend:
                return new PersonalityTagView(activity);
            case VFreeBack:
                return new com.torleto.client.ui.publish.PublishPage(activity);
            case VExtractProfitOrder:
                return new WithdrawPage(activity);
            case VFinePushCateSelect:
                return new PaperClassifyPage(activity);
            case VGetPwd:
                return new ResetPasswordPage(activity);
            case VGuardRank:
                return new GuardRankPage(activity);
            case VIdentity:
                return new IdentityVerifyPage2(activity);
            case VInputInvitationCode:
                return new BindAccountPage(activity);
            case VUserCarInfo:
            case VUserJob:
            case VUserUpdateName:
                return new CharLimitEditPanel(activity);
            case VInputLoginCode:
                return new PhoneCodeVerifyPage(activity);
            case VLogin:
                return new LoginTabPage(activity);
            case VLoginReg:
                return new RegisterPage(activity);
            case VMainMe:
                return new HomePage(activity);
            case VMainRank:
            case VRank:
                return new RankTabsPage(activity);
            case VMoneyPwd:
                return new PasswordResetPage(activity);
            case VMyCard:
                return new ProfileEditPage(activity);
            case VMyCollentList:
                return new UserDynamicPage(activity);
            case VOtherUserList:
                return new AudioHomeListPage(activity);
            case VUserLook:
                return new VisitorListPage(activity);
            case VMyGuardian:
                return new GuardTabPage(activity);
            case VPhoneMsgLogin:
                return new PhoneLoginPage(activity);
            case VPwdUpdate:
                return new PasswordResetPage2(activity);
            case VReadData:
                return new BrowserPage(activity);
            case VSettingAbout:
                return new AboutSettingsPage(activity);
            case VSettingList:
                return new MainSettingsPage(activity);
            case VSettingNewNotify:
            case VSettingPrivacyList:
                return new SwitchSettingPage(activity);
            case VSettingUserAndSafety:
                return new AccountSecurityView(activity);
            case VShowUserInfo:
                return new UserProfilePage(activity);
            case VShowVipPrivilegeList:
                return new VipPrivilegePage(activity);
            case VSoulMatch:
                return new CallSelectView(activity);
            case VTagFindUser:
            case VWorkUserList:
                return new WorkUserListPage(activity);
            case VThirdPhoneBind:
                return new PhoneVerifyView(activity);
            case VUserAppointment:
                return new TagEditActivityPage(activity);
            case VUserBeauty:
                return new BeautyPanel(activity);
            case VUserGift:
                return new ItemDetailPage(activity);
            case VUserInfoAlbum:
                return new UserAlbumPage(activity);
            case VUserInfoEdit:
                return new UserInfoEditPage(activity);
            case VUserPeopleAuthentication:
                return new AuthStatusPage(activity);
            case VUserPeopleAuthenticationPhoto:
                return new PhotoUploadPage(activity);
            case VUserPersonalityTag:
                return new PersonalityTagSelectPage(activity);
            case VUserPraise:
                return new PraiseListPage(activity);
            case VUserSettingTalk:
                return new PersonalityEditPage(activity);
            case VUserUpdateManTalkPay:
                return new CallSelectView(activity);
            case VUserUpdateAge:
                return new BirthdayActivity(activity);
            case VUserUpdateCity:
                return new LocationEditPage(activity);
            case VUserUpdateHeader:
                return new AvatarPage(activity);
            case VUserUpdateSound:
                return new PhoneVerifyView(activity);
            case VUserUpdateUserInfo:
                return new UserInfoEditor(activity);
            case VUserWillterIndex:
                return new UserOpenServicePage(activity);
            case VVoteEdit:
                return new VoteEditPage(activity);
            default:
                return null;
        }
    }

    /** Every page is set straight into its activity (EntityActivity's content mode 0). */
    @Override
    public int getRequestCode(ViewType type)
    {
        return 0;
    }

    /** The colour behind a page in content mode 1. */
    @Override
    public int getTitleRes(ViewType type)
    {
        return R.color.white;
    }
}

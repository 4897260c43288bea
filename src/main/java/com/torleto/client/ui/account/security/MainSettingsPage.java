/*
 * Builds the main settings screen from four SettingListViews that share menuListener, three
 * switches backed by session and preference stores, and two clickable panels. init fixes the
 * order: initViews looks up every view and fills the lists, initSwitches sets the switches from
 * stored values, and bindListeners attaches handlers last, so the initial setChecked calls fire no
 * listener. Work off the UI path goes through TaskQueue listeners that branch on task.fromHandler:
 * pushSettings sends the cached paid flag, and requestLogout loads a record list and shows it in a
 * TodayFateDialog. The actual sign-out runs from list row 8 through logoutListener.
 */
package com.torleto.client.ui.account.security;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import app.callback.CodeCallback;
import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;

import com.torleto.client.R;
import com.torleto.client.app.AppManager;
import com.torleto.client.app.UserSession;
import com.torleto.client.list.ItemViewInfo;
import com.torleto.client.net.LoginSession;
import com.torleto.client.api.RecordApi;
import com.torleto.client.api.UserRequests;
import com.torleto.client.storage.TipsPreferences;
import com.torleto.client.storage.AccountSettings;
import com.torleto.client.storage.SettingsDao;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.ViewType;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.dialog.DialogToast;
import com.torleto.client.widget.dialog.SelectDialog;
import com.torleto.client.widget.dialog.SelectDialog2;
import com.torleto.client.widget.dialog.TodayFateDialog;
import com.torleto.client.widget.layout.SettingListView;
import com.torleto.platform.enums.DialogPick;
import com.torleto.platform.enums.DialogType;
import com.torleto.platform.enums.DialogsIco;
import com.torleto.platform.tools.ResUtils;

import java.util.ArrayList;
import java.util.List;

public class MainSettingsPage extends DialogBaseController {
	
	LinearLayout accountContainer;
	LinearLayout logoutRow;
    SettingListView socialList;
    SettingListView accountList;
    SettingListView notifyList;
    SettingListView helpList;
    RelativeLayout callMissRow;
    /**
     * Created lazily by showLoading and reused; listListener dismisses it, so it must exist when
     * that handler branch runs, which requestLogout ensures by calling showLoading first.
     */
    DialogToast loadingDialog;
    
    Switch notifySwitch;
    Switch msgSwitch;
    Switch ringSwitch;
    
    TextView statusText;
    
    /**
     * Mirrors notifySwitch; seeded from UserSession.isVip() and updated in the switch listener
     * together with UserSession.cachedPaidFlag.
     */
    boolean notifyEnabled = false;

    public MainSettingsPage(BaseActivity activity) {
		super(activity);
	}

	@Override
    public void create() {
        super.create();
    }

	private void initSwitches() {
		// Runs before bindListeners, so these setChecked calls change the switches without
		// triggering the handlers that write back to storage.
		notifyEnabled = UserSession.isVip();
		notifySwitch.setChecked(notifyEnabled);
		msgSwitch.setChecked(TipsPreferences.isTodayTaskOpen());
		// The ring switch and statusText are kept in step: open text with checked, close text with
		// unchecked, matching what the ring listener does.
		if(TipsPreferences.isTodayFateOpen()) {
			statusText.setText(ResUtils.getString(R.string.today_fate_open));
			ringSwitch.setChecked(true);
		} else {
			statusText.setText(ResUtils.getString(R.string.today_fate_close));
			ringSwitch.setChecked(false);
		}
		
	}
	
	private void bindListeners() {
        
        View.OnClickListener buttonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves three views, told apart by view id; the logout panel starts
                // requestLogout rather than signing out directly.
                switch (v.getId()) {
                    case R.id.back:
                        MainSettingsPage.this.getActivity().finish();
                		break;
                    case R.id.logout_panel:
                    	requestLogout();
                    	break;
                    case R.id.call_miss_panel:
                    	TagNavigator.openTag(MainSettingsPage.this.getContext(), ServerTag.ui_callMissTip, null);
                    	break;
                    default:
                        break;
                }
            }
        };
        

        findView(R.id.back).setOnClickListener(buttonClickListener);
        logoutRow.setOnClickListener(buttonClickListener);
        callMissRow.setOnClickListener(buttonClickListener);
        
        notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Turning the switch on needs confirmation in a non-cancelable dialog; turning it
				// off applies at once.
				if(isChecked) {
					SelectDialog2 dialog = new SelectDialog2(getContext());
                    dialog.setTitle(R.string.app_tip);
                    dialog.setBodyTextRes(R.string.unkownTip);
                    dialog.setCancelable(false);
                    dialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
                        @Override
                        public void onPick(DialogPick item, SelectDialog2 dlg, Object o1, Object o2) {
                            if (item == DialogPick.ok) {
                            	notifyEnabled = true;
                            	// Set before pushSettings because settingsSyncListener reads
                            	// cachedPaidFlag when its task runs, not when the queue is built.
                            	UserSession.cachedPaidFlag = 1;
                            	pushSettings();
                            	AccountSettings.setNotifyEnabled(true);
                            } else {

                            	// Unchecking here fires this same listener with false, so a cancel
                            	// also runs the off branch: notifyEnabled false, cachedPaidFlag 0,
                            	// a settings push and a stored false.
                            	notifySwitch.setChecked(false);
                            }
                        }
                    });
                    dialog.show();
				} else {
					notifyEnabled = false;
					UserSession.cachedPaidFlag = 0;
					pushSettings();
					AccountSettings.setNotifyEnabled(false);
				}

			}
		});
        msgSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				// Writes every change straight to TipsPreferences, with no confirmation.
				TipsPreferences.setTodayTaskOpen(isChecked);
			}
		});
        ringSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					TipsPreferences.setTodayFateOpen(true);
					statusText.setText(ResUtils.getString(R.string.today_fate_open));
				} else {
					TipsPreferences.setTodayFateOpen(false);
					statusText.setText(ResUtils.getString(R.string.today_fate_close));
				}
			}
		});
	}
	
	private void showLoading() {
        if (loadingDialog == null) {
        	loadingDialog = new DialogToast(getActivity(), false);
            loadingDialog.setIcon(DialogsIco.LoadIng);
        }
        loadingDialog.showShort();
    }
	/**
	 * Disables the logout row until listListener's handler branch re-enables it, so repeated taps
	 * cannot stack queues; the method is synchronized on the page instance.
	 */
	private synchronized void requestLogout() {
		logoutRow.setEnabled(false);
		showLoading();
        TaskQueue queue = new TaskQueue();
        queue.setConsumers(listListener, listListener);
        queue.start();
    }
	
	/**
	 * Each call starts its own queue with a single consumer, whose non-handler branch sends the
	 * rank request.
	 */
	private void pushSettings() {
        TaskQueue queue = new TaskQueue();
        queue.setConsumer(settingsSyncListener);
        queue.start();
    }

    /**
     * All view lookups happen here, including callMissRow at the end, and bindListeners relies on
     * them being non-null.
     */
    private void initViews() {
    	accountContainer = (LinearLayout)findView(R.id.account_container);
    	logoutRow = (LinearLayout)findView(R.id.logout_panel);
    	notifySwitch = (Switch) findView(R.id.notify_sw);
    	msgSwitch = (Switch) findView(R.id.message_sw);
    	ringSwitch = (Switch) findView(R.id.ring_sw);
    	statusText = (TextView) findView(R.id.ring_text);
        accountList = (SettingListView) findView(R.id.accout_list);
        accountList.flatBackground = true;
        notifyList = (SettingListView) findView(R.id.notices_list);
        notifyList.flatBackground = true;
        helpList = (SettingListView) findView(R.id.help_list);
        helpList.flatBackground = true;
        socialList = (SettingListView) findView(R.id.social_list);
        socialList.flatBackground = true;
        accountList.clickListener = menuListener;
        notifyList.clickListener = menuListener;
        helpList.clickListener = menuListener;
        socialList.clickListener = menuListener;
        
        ArrayList<ItemViewInfo> items = new ArrayList<>(4);
        // Logged-out users get only the help list; the account container holding the account,
        // notify and social lists is hidden and those lists get no items.
        if(UserSession.isLoggedIn()) {
        	items.add(new ItemViewInfo(1, this.getResources().getString(R.string.setting_profile), 0, false));
            items.add(new ItemViewInfo(2, this.getResources().getString(R.string.setting_account_security), 0, false));
            // Row 9 is added only when SettingsDao.getInt12() returns exactly 1.
            if(SettingsDao.getInt12() == 1) {
            	items.add(new ItemViewInfo(9, this.getResources().getString(R.string.setting_share_settings), 0, false));
            }
            
            accountList.setItems(items, 1);
            
            ArrayList<ItemViewInfo> items2 = new ArrayList<>(4);
            items2.add(new ItemViewInfo(3, this.getResources().getString(R.string.setting_new_notices), 0, false));
            
            notifyList.setItems(items2, 1);
            
            ArrayList<ItemViewInfo> items3 = new ArrayList<>(4);
            // Uses the constructor with a string third argument, unlike the other rows.
            items3.add(new ItemViewInfo(8, this.getResources().getString(R.string.setting_privacy), ""));
            
            socialList.setItems(items3, 1);
            
            accountContainer.setVisibility(View.VISIBLE);
        } else {
        	accountContainer.setVisibility(View.GONE);
        }
        // The help list is filled for every user, with rows 5 and 7.
        ArrayList<ItemViewInfo> items2 = new ArrayList<>(4);
        items2.add(new ItemViewInfo(5, this.getResources().getString(R.string.setting_function), 0, false));

        items2.add(new ItemViewInfo(7, this.getResources().getString(R.string.setting_about), 0, false));
        helpList.setItems(items2, 1);
        
        callMissRow = (RelativeLayout)findView(R.id.call_miss_panel);
        
    }

    void showConfirmDialog() {
        SelectDialog2 dialog = new SelectDialog2(getContext());
        dialog.setTitle(R.string.app_tip);
        dialog.setIconType(DialogsIco.Logo);
        dialog.setBodyTextRes(R.string.give_me_5);
        dialog.setCancelable(true);

        dialog.setButtons(DialogType.ok_cancel, new SelectDialog2.OnPickListener() {
            @Override
            public void onPick(DialogPick item, SelectDialog2 dlg, Object o1, Object o2) {
                if (item == DialogPick.ok) {
                }
            }
        });
        dialog.show();
    }

    /**
     * Used as both consumers of requestLogout's queue: the non-handler branch fetches the list for
     * type 0 and posts it as the result; the handler branch shows it and then restores the loading
     * and row state.
     */
    private TaskListener listListener = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {

            if (!task.fromHandler) {

                Task resultTask = RecordApi.loadListByType(0);
                task.getOwnerQueue().addResult(resultTask);

                task.getOwnerQueue().cancel();
            } else {
                // The tag must be Boolean true and the key a non-empty List before a dialog opens;
                // a value of Integer 1 selects TodayFateDialog mode 1, anything else mode 0. For
                // example tag true, a key with two records and value 2 show mode 0 with those two
                // records.
                if (task.getTag() != null && (Boolean) task.getTag()) {
                	List cords = (List) task.getKey();
                	if (cords != null && cords.size() > 0) {
                    	if ((task.getValue() != null && task.getValue() instanceof Integer) && (Integer)task.getValue() == 1) {
                    		TodayFateDialog dlg = new TodayFateDialog(getContext(),1);
                            dlg.setAutoClose(false);
                            dlg.setItems(cords);
                            dlg.show();
                    	} else {
                    		TodayFateDialog dlg = new TodayFateDialog(getContext(), 0);
                            dlg.setAutoClose(false);
                            dlg.setItems(cords);
                            dlg.show();
                    	}

                    }
                }
                // Runs for every handler result, whether a dialog opened or not, so the loading
                // toast closes and the row becomes usable again.
                loadingDialog.dismiss();
                logoutRow.setEnabled(true);
            }
        }
    };
    
    private TaskListener settingsSyncListener = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {

            if (!task.fromHandler) {
                // Sends the paid flag as it stands when the task runs; the handler branch does
                // nothing.
                UserRequests.getUserRank(UserSession.cachedPaidFlag);
            }
        }
    };
    
    CodeCallback logoutListener = new CodeCallback() {

        @Override
        public void onCode(int i, Object o) {
            // o must be a non-null Integer, since the cast unboxes it; index 0 is the one option
            // SelectDialog was given, so picking it signs out, opens the login tag on the main tab
            // and closes this activity.
            if ((int) o == 0) {
            	LoginSession.logoutAndClear();
                TagNavigator.openTag(AppManager.mainTab,ServerTag.open_login, null);
                getActivity().finish();
            }
        }

    };
    CodeCallback menuListener = new CodeCallback() {

        @Override
        public void onCode(int itemType, Object o) {
            
           // Item ids come from initViews: 1, 2, 3 and 7 open other settings views, 5 and 9 open
           // server tags, 8 offers sign-out and 4 shows the confirm dialog; other ids are ignored.
           switch (itemType) {
        	   case 1:
        		   ActivityNavigator.getInstance().open(ViewType.VSettingUserAndSafety,MainSettingsPage.this.getActivity(),null);
        		   break;
                case 2:
                    ActivityNavigator.getInstance().open(ViewType.VSettingPrivacyList, MainSettingsPage.this.getActivity(), null);
                    break;
                case 3:
                	ActivityNavigator.getInstance().open(ViewType.VSettingNewNotify, MainSettingsPage.this.getActivity(), null);
                	break;
               case 5:
            	   TagNavigator.openTag(MainSettingsPage.this.getContext(), ServerTag.open_help, null);
                   break;
               case 8:
            	   // Login is checked again at tap time, so a user no longer logged in gets no
            	   // dialog.
            	   if (UserSession.isLoggedIn()) {
                       SelectDialog dialog = new SelectDialog(MainSettingsPage.this.getContext());
                       dialog.addOption(ResUtils.getString(R.string.setting_logout));
                       dialog.setSelectListener(logoutListener);
                       dialog.show();
                   }
            	   break;
               case 7:
                   ActivityNavigator.getInstance().open(ViewType.VSettingAbout, MainSettingsPage.this.getActivity(), null);
                   break;
               case 4:
            	   showConfirmDialog();
            	   break;
               case 9:
                    TagNavigator.openTag(MainSettingsPage.this.getContext(), ServerTag.open_setSocial, null);
                    break;
               default:
                   break;
           }
        }
    };

    @Override
    public void init(Object o) {
    	inflateLayout(R.layout.activity_settings_main);
    	initViews();
    	initSwitches();
    	bindListeners();
    	
    }

}

/*
 * Lets the user pick an area from a two-level list of top-level entries and their children, both
 * read from OccupationCache, and saves the chosen id together with the text field's content. init
 * runs in a fixed order: it inflates the layout, then finds the views, fills the lists and finally
 * binds clicks, because each step uses views set by the one before. setupLists seeds selectedId
 * from the stored profile, and taps on either list overwrite it. Confirm checks the network and
 * the text, then startSave shows the loading dialog and starts a TaskQueue that uses loadCallback
 * for both its worker and handler sides.
 */
package com.torleto.client.ui.profile;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.torleto.client.R;
import com.torleto.client.storage.OccupationCache;
import com.torleto.client.storage.UserProfileDao;
import com.torleto.client.api.UserRequests;
import com.torleto.client.list.CurrentUser;
import com.torleto.client.list.UserCandidate;
import com.torleto.client.ui.adapter.SelectionListAdapter;
import com.torleto.client.ui.adapter.TagListAdapter;
import com.torleto.client.ui.page.DialogBaseController;
import com.torleto.client.uiBase.activity.BaseActivity;
import com.torleto.client.widget.dialog.DialogToast;
import com.torleto.client.ui.Dialogs;
import com.torleto.client.ui.DialogUtils;
import com.torleto.client.ui.TextChecks;
import com.torleto.platform.enums.DialogsIco;
import com.torleto.platform.events.piping.EventPipe;
import com.torleto.platform.tools.ResUtils;
import app.callback.Task;
import app.callback.TaskListener;
import app.callback.TaskQueue;
import app.net.NetworkUtils;

import java.util.List;

/****************************
 * 所在地区
 **************************/
public class AreaSelectPage extends DialogBaseController {

    /**
     * Built once in showLoadingDialog and reused on later saves. It is dismissed by loadCallback
     * and by create.
     */
    DialogToast loadingDialog;

    /**
     * Replaced in setupLists by the cached entry for selectedId. That lookup can leave it null.
     */
    private UserCandidate selectedArea = new UserCandidate();
    /**
     * This id is what gets saved; list taps and setupLists update it.
     */
    private long selectedId;
    private EditText keywordInput;
    private Button confirmButton;
    private CurrentUser currentUser = null;
    /**
     * Filled from the stored location and shown in keywordInput as the starting text.
     */
    private String currentName = "";

    private List<UserCandidate> provinces;
    /**
     * Replaced on every top-level tap, and the child click listener reads whichever list is
     * current.
     */
    private List<UserCandidate> cities;

    private ListView provinceList;
    private ListView cityList;

    private TagListAdapter provinceAdapter;
    private SelectionListAdapter districtAdapter;


    /**
     * Worker side saves selectedId with the trimmed text. Handler side closes the page and sends a
     * refresh event only when the tag is true.
     */
    private TaskListener loadCallback = new TaskListener() {
        @Override
        public void onTaskDone(Task task) {
            if (task.fromHandler) {
                // Dismissed for every outcome, including a null tag.
                loadingDialog.dismiss();
                if (task.getTag() == null) {
                } else if (task.getTag().equals(false)) { //失败
                    Dialogs.showTipDialog(getActivity(), task.getKey().toString());
                } else if (task.getTag().equals(true)) { //成功
                    Dialogs.showTipDialog(getActivity(), getResources().getString(R.string.edit_data_success));

                    Intent  intent = new Intent();
                    // The refresh event goes out with code 184 and extra 177 before the activity
                    // finishes.
                    intent.putExtra("nofince", 177);
                    EventPipe.getInstance().send(184, intent);
                    getActivity().finish();
                }
            } else {
                // Hands the request task to the owner queue as its result and then cancels the
                // queue. The handler side reads tag and key from the task it receives.
                Task requestTask = UserRequests.setUserRemark(selectedId, keywordInput.getText().toString().trim());
                task.getOwnerQueue().addResult(requestTask);
                task.getOwnerQueue().cancel();
            }
        }
    };

    public AreaSelectPage(BaseActivity activity) {
        super(activity);
    }

    /**
     * confirmButton must already be set by initViews, or attaching its listener here fails.
     */
    private void bindClicks() {
        View.OnClickListener buttonClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.confirm_btn: {
                        // The network is checked first, so without a connection the text is never
                        // validated.
                        if (NetworkUtils.isNetworkAvailable()) {

                            // Whitespace-only input counts as empty.
                            if (TextChecks.isBlank(keywordInput.getText().toString().trim())) {
                                Dialogs.showTipDialog(getActivity(), ResUtils.getString(R.string.district_no_null));
                                return;
                            }

                            startSave();
                        } else {
                            DialogUtils.showWirelessDialog(getActivity());
                        }
                        break;
                    }
                    case R.id.back: {
                        getActivity().finish();
                        break;
                    }
                }
            }
        };

        findView(R.id.back).setOnClickListener(buttonClick);
        confirmButton.setOnClickListener(buttonClick);
    }

    private void initViews() {

        keywordInput = (EditText) findView(R.id.keywordInput);
        provinceList = (ListView) findView(R.id.provicev);
        cityList = (ListView) findView(R.id.cityv);
        confirmButton = (Button) findView(R.id.confirm_btn);
    }

    private void showLoadingDialog() {
        // The icon and text are set only when the dialog is first created.
        if (loadingDialog == null) {
            loadingDialog = new DialogToast(getActivity(), false);
            loadingDialog.setIcon(DialogsIco.LoadIng);
            loadingDialog.setText(getResources().getString(R.string.saving));
        }
        loadingDialog.showForSeconds(0);
    }

    private void startSave() {
        showLoadingDialog();
        TaskQueue taskQueue = new TaskQueue();
        taskQueue.setConsumers(loadCallback, loadCallback);
        taskQueue.start();
    }

    /**
     * Needs initViews to have run, because it fills keywordInput and both list views.
     */
    private void setupLists() {
        // 地区
        currentUser = UserProfileDao.getSelfInfo();
        currentName = currentUser.location;
        // Taken from the stored profile before any tap, so confirming without a tap saves the
        // stored id, or 7 if it was 0.
        selectedId = currentUser.locationId;
        // A stored id of 0 falls back to a fixed default id of 7.
        if (selectedId == 0) selectedId = 7L;
        // Only a negative id can leave selectedArea null here.
        selectedArea = selectedId > 0 ? OccupationCache.getOccupationById(String.valueOf(selectedId)) : null;
        keywordInput.setText(currentName);

        provinces = OccupationCache.getTopOccupations();
        provinceAdapter = new TagListAdapter(getActivity(), provinces);

        if (selectedArea != null) {
            // An entry matches when it is the area's parent or the area itself. There is no break,
            // so the last match wins.
            for (int i=0;i<provinces.size();i++) {
                // Example: for a stored area with parentId 3 and id 12, the row with id 3 matches.
                // A stored top-level area matches its own row by id.
                if (selectedArea.parentId == provinces.get(i).id || selectedArea.id == provinces.get(i).id) {
                    provinceAdapter.setSelectedPosition(i);
                }
            }
        } else {
            // With no stored area, the first top-level entry is selected.
            provinceAdapter.setSelectedPosition(0);
        }
        provinceList.setAdapter(provinceAdapter);
        provinceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Set to the tapped entry's id first, so an entry with no children saves its own
                // id.
                selectedId = provinces.get(position).id;

                // 加载左/右边栏
                provinceAdapter.setSelectedPosition(position);
                provinceAdapter.notifyDataSetChanged();
                // A new adapter replaces the old one. Its first row is preselected, and selectedId
                // follows it only when the list is not empty.
                cities = OccupationCache.getOccupationsByPid(String.valueOf(provinces.get(position).id));
                districtAdapter = new SelectionListAdapter(getActivity(), cities);
                cityList.setAdapter(districtAdapter);
                districtAdapter.setSelectedPosition(0);
                districtAdapter.notifyDataSetChanged();
                // The null check covers a lookup that returns no list. The adapter was already
                // built from that value and preselected at row 0.
                if (cities != null && cities.size() > 0) {
                    selectedId = cities.get(0).id;

                }

            }
        });

        // The initial child list follows the top-level row chosen above.
        cities = OccupationCache.getOccupationsByPid(String.valueOf(provinces.get(provinceAdapter.getSelectedPosition()).id));
        districtAdapter = new SelectionListAdapter(getActivity(), cities);

        // The id > 0 check keeps a cached entry with a non-positive id from being matched against
        // the child rows.
        if (selectedArea != null && selectedArea.id > 0) {
            // No break here either, so the last matching row is selected.
            for (int i = 0; i < cities.size(); i++) {
                if (cities.get(i).id == selectedArea.id) {
                    districtAdapter.setSelectedPosition(i);
                }
            }
        } else {
            districtAdapter.setSelectedPosition(0);
        }

        cityList.setAdapter(districtAdapter);
        cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                districtAdapter.setSelectedPosition(position);
                districtAdapter.notifyDataSetChanged();
                // A child tap makes that child's id the one saved, replacing any top-level id.
                selectedId = cities.get(position).id;

            }
        });
    }

    @Override
    public void create() {
        // Dismisses a dialog left over from an earlier run before the base create.
        if (loadingDialog!=null) {
            loadingDialog.dismiss();
        }
        super.create();
    }

    @Override
    public void init(Object entryData) {
        // Without permission 1 the activity finishes before any layout or views are set up.
        if (!checkPermission(1)) {
            getActivity().finish();
            return;
        }
        inflateLayout(R.layout.can_area);

        // Must follow inflateLayout, since findView looks up views in the inflated layout.
        initViews();
        setupLists();
        bindClicks();
    }
}

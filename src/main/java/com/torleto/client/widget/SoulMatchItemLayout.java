/*
 * Renders one feature tile whose content depends on an integer type. setType stores the type,
 * inflates the tile layout, shows only the entry for that type, fills its text from the system
 * user's call stats, and wires one click listener that opens the matching screen. The constructors
 * inflate nothing, so setType must be called before the tile shows anything. For type 1 only, an
 * EventRegistry on the EventBus keeps the hint text current; it is registered when created,
 * registered again on attach and unregistered on detach. Type 1 also animates its two icons
 * whenever the window becomes visible.
 */
package com.torleto.client.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torleto.client.R;
import com.torleto.client.app.UserSession;
import com.torleto.client.call.CallDataHolder;
import com.torleto.client.tools.TextTagContext.ServerTag;
import com.torleto.client.tools.TextTagContext.TagNavigator;
import com.torleto.client.uiBase.ActivityNavigator;
import com.torleto.client.uiBase.IntentFactory;
import com.torleto.client.uiBase.ViewType;
import com.torleto.platform.events.piping.EventBus;
import com.torleto.platform.events.piping.EventListener;
import com.torleto.platform.events.piping.EventRegistry;
import com.torleto.platform.tools.ResUtils;

public class SoulMatchItemLayout extends RelativeLayout {

    /**
     * Selects which entry is shown: 1 soul match, 2 my card, 3 recommend, 4 second recommend, 5
     * rank, 6 task, 7 gmc. It stays 0 until setType, and any value outside 1 to 7 hides all seven
     * entries.
     */
    private int type;

    private RelativeLayout soulMatchEntry;
    private RelativeLayout myCardEntry;
    private RelativeLayout recommendEntry;
    private RelativeLayout recommendSecondEntry;
    private RelativeLayout rankEntry;
    private RelativeLayout taskEntry;
    private RelativeLayout gmcEntry;

    private ImageView primaryIcon;
    private ImageView secondaryIcon;
    private TextView hintText;
    private TextView statusText;

    /**
     * Both animations are loaded again on each startAnimation call that passes its checks.
     */
    private Animation primaryAnimation = null;
    private Animation secondaryAnimation = null;

    /**
     * Created only for type 1 tiles and null otherwise, in which case the attach and detach hooks
     * do nothing.
     */
    protected EventRegistry eventPipe = null;

    public SoulMatchItemLayout(Context context) {
        super(context, null);
    }

    public SoulMatchItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public SoulMatchItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Inflates with this view as root, so the tile's children are added directly to this layout;
     * the lookups below expect the layout to contain every one of these ids.
     */
    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View rootView = inflater.inflate(R.layout.soul_match_item_layout, this);

        soulMatchEntry = rootView.findViewById(R.id.soul_match_entry);
        myCardEntry = rootView.findViewById(R.id.my_card_entry);
        recommendEntry = rootView.findViewById(R.id.recommend_entry);
        recommendSecondEntry = rootView.findViewById(R.id.recommend_second_entry);
        rankEntry = rootView.findViewById(R.id.rank_entry);
        taskEntry = rootView.findViewById(R.id.task_entry);
        gmcEntry = rootView.findViewById(R.id.gmc_entry);

        secondaryIcon = rootView.findViewById(R.id.soul_match_item_icon);
        primaryIcon = rootView.findViewById(R.id.soul_match_entry_icon);
        hintText = rootView.findViewById(R.id.soul_match_item_hint);
        statusText = rootView.findViewById(R.id.status);

        // The views must be looked up first, because updateViews writes to them and sets each
        // entry's visibility.
        updateViews();

        bindClickListeners();

        // The null check keeps a later setType call on the same tile from building a second
        // registry.
        if (type == 1 && eventPipe == null) {
            registerEventListener();
        }
    }

    /**
     * Only types 1 and 5 get text: type 1 fills the hint and type 5 the status line, each after
     * reading the system user's call stats from CallDataHolder with the flag true. For type 3, for
     * example, no text is touched and only recommendEntry is left visible.
     */
    private void updateViews() {
        switch (type) {
            case 1:
                if (CallDataHolder.getInstance().getCallStat(UserSession.SYSTEM_USER_ID.longValue(), true).onlineStatus == 1) {
                    hintText.setText(ResUtils.formatResString(R.string.soul_match_online, new Object[0]));
                } else {
                    hintText.setText(ResUtils.formatResString(R.string.soul_match_online, new Object[0]));
                }
                break;
            case 5:
                if (CallDataHolder.getInstance().getCallStat(UserSession.SYSTEM_USER_ID.longValue(), true).onlineStatus == 1) {
                    statusText.setText(ResUtils.formatResString(R.string.on_range, new Object[0]));
                } else {
                    statusText.setText(ResUtils.formatResString(R.string.on_range, new Object[0]));
                }
                break;
            default:
                break;
        }

        // For types 1 to 7 exactly one entry is visible; the rest are GONE, so they take no space
        // in the row.
        soulMatchEntry.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
        myCardEntry.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
        recommendEntry.setVisibility(type == 3 ? View.VISIBLE : View.GONE);
        recommendSecondEntry.setVisibility(type == 4 ? View.VISIBLE : View.GONE);
        rankEntry.setVisibility(type == 5 ? View.VISIBLE : View.GONE);
        taskEntry.setVisibility(type == 6 ? View.VISIBLE : View.GONE);
        gmcEntry.setVisibility(type == 7 ? View.VISIBLE : View.GONE);
    }

    /**
     * One listener serves all seven entries and dispatches on the clicked view's id. GONE entries
     * receive no clicks, so only the entry for this tile's type reaches it.
     */
    private void bindClickListeners() {
        final OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.soul_match_entry:
                        ActivityNavigator.getInstance().open(ViewType.VSoulMatch, getContext(), null);
                        break;
                    case R.id.my_card_entry:
                        ActivityNavigator.getInstance().open(ViewType.VMyCard, getContext(), null);
                        break;
                    case R.id.rank_entry:
                        TagNavigator.openTag(getContext(), ServerTag.open_main_rank, null);
                        break;
                    case R.id.task_entry:
                        TagNavigator.openTag(getContext(), ServerTag.open_task_center, null);
                        break;
                    case R.id.gmc_entry:
                        TagNavigator.openTag(getContext(), ServerTag.open_gmc, null);
                        break;
                    // Both recommend entries open the same screen and differ only in the kind
                    // passed through the intent: 2 for the first and 3 for the second.
                    case R.id.recommend_entry:
                        ActivityNavigator.getInstance().open(ViewType.VDouTaRecommend, getContext(), IntentFactory.intentForKind(2));
                        break;
                    case R.id.recommend_second_entry:
                        ActivityNavigator.getInstance().open(ViewType.VDouTaRecommend, getContext(), IntentFactory.intentForKind(3));
                        break;
                    default:
                        break;
                }
            }
        };
        soulMatchEntry.setOnClickListener(onClickListener);
        myCardEntry.setOnClickListener(onClickListener);
        recommendEntry.setOnClickListener(onClickListener);
        recommendSecondEntry.setOnClickListener(onClickListener);
        rankEntry.setOnClickListener(onClickListener);
        taskEntry.setOnClickListener(onClickListener);
        gmcEntry.setOnClickListener(onClickListener);
    }

    // Listens on event 195 and refreshes the hint text according to the "nofince" extra.
    private void registerEventListener() {
        eventPipe = new EventRegistry();
        eventPipe.addListener(195, new EventListener() {
            @Override
            public void onEvent(Integer eventId, Object eventArg1, Object eventArg2) {
                // Events whose first argument is not an Intent are ignored. A missing extra reads
                // as -1 and falls to the default branch.
                if (eventArg1 instanceof Intent) {
                    int eventType = ((Intent) eventArg1).getIntExtra("nofince", -1);
                    switch (eventType) {
                        case 171:
                            if (CallDataHolder.getInstance().getCallStat(UserSession.SYSTEM_USER_ID.longValue(), true).onlineStatus == 1) {
                                hintText.setText(ResUtils.formatResString(R.string.soul_match_online, new Object[0]));
                            } else {
                                hintText.setText(ResUtils.formatResString(R.string.soul_match_online, new Object[0]));
                            }
                            break;
                        case 170:
                            hintText.setText(ResUtils.getString(R.string.soul_match_random_hint));
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        // Registration happens here as well as in onAttachedToWindow, so the listener is live from
        // setType onward.
        EventBus.getInstance().register(eventPipe);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (eventPipe != null)
            EventBus.getInstance().register(eventPipe);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregistering before super stops event delivery once the tile leaves the window; a later
        // attach registers the same registry again.
        if (eventPipe != null)
            EventBus.getInstance().unregister(eventPipe);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Restarts the icon animation each time the window turns visible. startAnimation itself
        // skips tiles that are not type 1 or whose icons have not been inflated yet.
        if (visibility == View.VISIBLE) {
            startAnimation();
        }
    }

    /**
     * Entry point for the tile. It must be called before display, because it is what inflates the
     * layout, binds the clicks and, for type 1, subscribes to events.
     */
    public void setType(int type) {
        this.type = type;
        initViews();
    }

    public void startAnimation() {
        // The null checks cover calls that arrive before setType has inflated the icons.
        if (type == 1 && primaryIcon != null && secondaryIcon != null) {
            primaryAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.soul_match_icon_start_anim);
            primaryIcon.setAnimation(primaryAnimation);
            secondaryAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.soul_match_icon_start_anim);
            // Both icons use one animation resource. Through setStartTime the second is given an
            // explicit start time of 250 instead of the default of starting on its first frame.
            secondaryAnimation.setStartTime(250);
            secondaryIcon.setAnimation(secondaryAnimation);
        }
    }
}

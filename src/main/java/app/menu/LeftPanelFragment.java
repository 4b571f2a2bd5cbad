package app.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.draratro.dtv.promos.MainActivity;
import com.draratro.dtv.promos.R;
import com.draratro.dtv.promos.fragments.Menu.SonyMenuHeader;
import com.draratro.dtv.promos.model.SectionItem;
import com.draratro.dtv.promos.model.Sections;
import com.draratro.dtv.promos.util.notifications.GeneralAppNotification;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import androidx.core.content.ContextCompat;

import analytics2.Hit;

import analytics.AnalyticsTracker;

import app.onboarding.SettingsFragment;

/**
 * A left-side menu list of sections, plus a settings (cog) button. Row styling is driven by
 * selectedPosition and by whether the list has focus. Choosing a row passes its section to
 * selectionListener, and focus changes are reported to menuListener.
 */
public class LeftPanelFragment extends Fragment {

    public static final String TAG = LeftPanelFragment.class.getSimpleName();

    /**
     * Callbacks fired when the cog button gains or loses its selected look and when the menu list
     * gains or loses focus with a row selected.
     */
    public interface MenuListener {
        void setSettingsSelected(boolean selected);
        void onMenuFocused();
        void onMenuBlurred();
    }

    public SonyMenuHeader menuList;


    /**
     * -1 means no row has been chosen yet; the focus handlers and the suppression check all skip
     * their work in that case.
     */
    public int selectedPosition = -1;
    public MainActivity mainActivity;
    public ImageView aboutButton;
    public ArrayList<MenuItem> menuItems;
    public ArrayAdapter<MenuItem> menuAdapter;
    public RelativeLayout mainLayout;
    /**
     * True for 100 ms after the list gains focus; during that window onItemSelected snaps back to
     * the previous row instead of switching sections.
     */
    public boolean suppressSelection = false;
    /**
     * Assigned only in newInstance, which casts the given fragment and so throws
     * ClassCastException if it is not a SectionFragment.
     */
    public SectionFragment selectionListener;
    /**
     * When false, focus landing on the cog button is pushed straight back to the menu list.
     */
    public boolean settingsEnabled = true;
    public MenuListener menuListener;

    /**
     * The caller must supply the fragment that will display the chosen sections.
     */
    public static LeftPanelFragment newInstance(Fragment sectionFrag) {
        LeftPanelFragment f = new LeftPanelFragment();
        f.selectionListener = (SectionFragment) sectionFrag;
        return f;
    }

    /**
     * Wraps a SectionItem so the adapter can hold it; the row shows the section's title.
     */
    public class MenuItem {
        public SectionItem section;

        public MenuItem(SectionItem section){
            this.section = section;
        }

        public SectionItem getSection() {
            return section;
        }
    }

    /**
     * Resource id 0 is passed because getView inflates menu_listview_item itself rather than
     * relying on ArrayAdapter's default text view.
     */
    public class MenuAdapter extends ArrayAdapter<MenuItem> {
        public MenuAdapter(Context context, ArrayList<MenuItem> menuItems) {
            super(context, 0, menuItems);
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

               MenuItem menuItem = getItem(position);
                // Recycled rows keep the previous row's styling, which is why every branch below
                // restyles the row.
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.menu_listview_item, parent, false);
                }

                TextView itemText = (TextView) convertView.findViewById(R.id.menu_header);
                // Every row, new or recycled, is styled for its own position.
                if (position != selectedPosition) {
                    // Unselected rows get the plain look: transparent background and white text.
                    // The selected row gets a white background and dark bold text while the list
                    // has focus, and bold white text on transparent when it does not.
                    applyHighlightStyle(convertView, false);
                } else if (menuList.hasFocus()) {
                    applyDefaultStyle(convertView);
                } else {
                    applyHighlightStyle(convertView, true);
                }

                itemText.setText(menuItem.getSection().getTitle());

                return convertView;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before the view exists, so the adapter built in onCreateView wraps this
        // same list; setSections later clears and refills it in place.
        menuItems = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.left_panel, container, false);
        mainActivity = (MainActivity) getActivity();
        mainLayout = (RelativeLayout) v.findViewById(R.id.main_layout);
        menuList = (SonyMenuHeader) v.findViewById(R.id.main_list);
        // The adapter keeps a reference to menuItems, so replacing that list object instead of
        // mutating it would leave the adapter showing stale rows.
        menuAdapter = new MenuAdapter(this.getContext(), menuItems);
        menuList.setAdapter(menuAdapter);
        menuList.setDivider(null);
        menuList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        menuList.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    onFocusGained();
                    // Ignore item selections for a short time after the list gains focus.
                    suppressSelection = true;
                    // The handler posts to the looper of the thread running this focus callback,
                    // so the reset to false runs on that thread after 100 ms.
                    Handler handler = new Handler();

                    handler.postDelayed(new Runnable() {
                        public void run() {
                            suppressSelection = false;
                        }
                        },
                        100
                    );
                } else {
                    onFocusLost();
                }
            }
        });
        // Keeps accessibility navigation in step with the selection: moving accessibility focus
        // onto a row unselects the cog, and an accessibility click on a row selects that row.
        menuList.setAccessibilityDelegate(new View.AccessibilityDelegate(){
            @Override
            public boolean onRequestSendAccessibilityEvent (ViewGroup host,View child,AccessibilityEvent event)
            {
                if (host != null) {

                    if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED) {
                        // The cog's tag holds the string "selected" while the cog shows its
                        // selected state; this is set and cleared by the cog's focus listener.
                        String tag = (String) aboutButton.getTag();
                        if (tag != null) {
                            if (tag.equals("selected")) {
                                menuListener.setSettingsSelected(false);
                                aboutButton.setImageResource(R.drawable.bttn_cog_unselected);
                                aboutButton.setTag(null);
                            }
                        }
                    }

                    if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_CLICKED) {
                        Integer childPosition = null;
                        // The clicked row is located by its index among the host's current
                        // children, and that index is converted to a list position for setSelection.
                        for (int i = 0; i < host.getChildCount(); i++) {
                            if (host.getChildAt(i) == child) {
                                // The child index is offset by the first visible position; for
                                // example, if position 3 is the first visible row and the clicked
                                // child is at index 2, position 5 is selected.
                                childPosition = menuList.getFirstVisiblePosition() + i;
                                break;
                            }
                        }
                        if (childPosition != null)
                            menuList.setSelection(childPosition);
                    }
                }

                return super.onRequestSendAccessibilityEvent(host, child, event);
            }
        });

        menuList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
               @Override
               public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                   // While selections are suppressed, keep the current one.
                   if(suppressSelection && selectedPosition != -1){
                       menuList.setSelection(selectedPosition);
                       return;
                   }
                   // remove previous item highlight...
                   if (selectedPosition != -1) {
                       // Returns null when the previous row has scrolled out of view; that row is
                       // restyled by getView once it is shown again.
                       View previousSelectedView = findItemView(selectedPosition);
                       if (previousSelectedView != null) {
                           applyHighlightStyle(previousSelectedView, false);
                       }
                   }
                   // highlight newly selected item
                   applyDefaultStyle(view);
                   selectedPosition = position;
                   // present new section
                   MenuItem item = (MenuItem)menuList.getSelectedItem();
                   // Hands the chosen section to the owning fragment to display.
                   selectionListener.showSection(item.getSection());
                   menuList.requestFocus();
               }
               @Override
               public void onNothingSelected(AdapterView<?> parent) {
               }
        });

        aboutButton = (ImageView) v.findViewById(R.id.about_us);
        aboutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Log Settings
                new AnalyticsTracker(getActivity().getApplicationContext()).getTracker().send(new Hit().setType("event").setCategory("bonus").setAction("settings").setLabel("click"));

                SettingsFragment settings = SettingsFragment.newInstance();
                settings.show(getActivity().getSupportFragmentManager(), SettingsFragment.TAG);
            }
        });

        // The cog starts in its unselected state with no tag, which matches what the accessibility
        // handler expects.
        aboutButton.setImageResource(R.drawable.bttn_cog_unselected);
        aboutButton.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Bounces focus back to the list so the cog cannot be reached while settings
                    // are disabled.
                    if (!settingsEnabled) {
                        menuList.requestFocus();
                        return;
                    }
                    menuListener.setSettingsSelected(true);

                    aboutButton.setImageResource(R.drawable.bttn_cog_selected);
                    aboutButton.setTag("selected");


                }
                else {
                    menuListener.setSettingsSelected(false);

                    aboutButton.setImageResource(R.drawable.bttn_cog_unselected);
                    aboutButton.setTag(null);

                }
            }
        });

        return v;
    }

    // Side Panel Highlighted/UnHighlighted Indicators

    public final View findItemView(int selectedPosition) {
        // Maps an adapter position to a child index among the visible rows. For example, with
        // first visible position 4 and one header, the offset is 3, so position 5 gives index 2. A
        // result outside 0 to childCount-1 means the row is not on screen, and null is returned.
        int positionOffset = menuList.getFirstVisiblePosition() - menuList.getHeaderViewsCount();
        int index =  selectedPosition - positionOffset;
        if ( index >= 0 &&  index < menuList.getChildCount()) {
            return menuList.getChildAt(index);
        } else {
            return null;
        }
    }

    /**
     * Does nothing, including not notifying menuListener, until a row has been chosen.
     */
    public void onFocusGained() {
        if(selectedPosition == -1) return;

        View itemView = findItemView(selectedPosition);
        if (itemView != null) {
            applyDefaultStyle(itemView);
        }
        menuListener.onMenuFocused();
    }

    /**
     * With visually set to true, the row also gets bold text; this marks the selected row while
     * focus is elsewhere.
     */
    public final void applyHighlightStyle(View itemView, boolean visually) {

        LinearLayout container = (LinearLayout) itemView.findViewById(R.id.item_container);
        container.setBackgroundColor(Color.TRANSPARENT);

        TextView itemText = (TextView) container.findViewById(R.id.menu_header);
        itemText.setTextAppearance(R.style.roboto_light_left_base);
        itemText.setTextColor(Color.WHITE);

        if(visually) {
            itemText.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    /**
     * Sets a white background and the dark menu text colour; it needs the fragment attached
     * because it reads the colour through getContext().
     */
    public final void applyDefaultStyle(View itemView) {
        LinearLayout container = (LinearLayout) itemView.findViewById(R.id.item_container);
        container.setBackgroundColor(Color.WHITE);

        TextView itemText = (TextView) itemView.findViewById(R.id.menu_header);
        itemText.setTextColor(ContextCompat.getColor(this.getContext(), R.color.left_menu_black_color));
        itemText.setTypeface(Typeface.DEFAULT_BOLD);

    }

    /**
     * Mirrors onFocusGained: the selected row keeps a bold marker while focus is elsewhere, and
     * menuListener is told only if a row has been chosen.
     */
    public void onFocusLost() {
        if(selectedPosition == -1) return;

        View itemView = findItemView(selectedPosition);
        if (itemView != null) {
            applyHighlightStyle(itemView, true);
        }
        menuListener.onMenuBlurred();

    }

    /**
     * Moves focus back to the menu and reselects the last chosen row.
     */
    public void requestMenuFocus() {
        menuList.requestFocus();
        menuList.setSelection(selectedPosition);
    }

    /**
     * Read only when the cog next gains focus, so it does not move focus that is already on the
     * cog.
     */
    public void setSettingsEnabled(boolean enabled) {
        settingsEnabled = enabled;
    }

    /**
     * Must be set before any focus event, since menuListener is used without a null check in the
     * focus handlers.
     */
    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }

    /**
     * Rebuilds the rows in place. Sections with no children are skipped, so index counts only
     * listed rows and matches adapter positions.
     */
    public void setSections(Sections sections) {
        if(menuItems == null) menuItems = new ArrayList<>();
        menuItems.clear();
        // Select the section named by a pending notification, if any.
        GeneralAppNotification.GeneralItemNav notificationNavIntent = GeneralAppNotification.getGenenralItemNavIntent(getActivity());
        Integer notificationNavIntentIndex = null;
        int index = 0;
        for (SectionItem item : sections.getSectionItems()) {
            // Only sections with children are listed.
            if (item.getChild().size() > 0) {
                menuItems.add(new MenuItem(item));
                if(notificationNavIntent != null && item.getName().equals(notificationNavIntent.sectionId)){
                    // For example, given sections A with no children, then B and C, a notification
                    // naming C gives index 1. If two listed sections share the name, the later one
                    // wins.
                    notificationNavIntentIndex = index;
                }
                index++;
            }
        }
        menuAdapter.notifyDataSetChanged();
        // Without a pending notification, or when its section is not listed, the current selection
        // is left unchanged.
        if(notificationNavIntent == null || notificationNavIntentIndex == null) return;
        menuList.setSelection(notificationNavIntentIndex);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sections are loaded here, after onCreateView, because setSections needs menuAdapter and
        // menuList to exist.
        setSections(Sections.GetSectionItems(this.getContext()));
    }
}

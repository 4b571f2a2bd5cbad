package app.menu;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.draratro.dtv.promos.MainActivity;
import com.draratro.dtv.promos.R;
import com.draratro.dtv.promos.application.MainApplication;
import com.draratro.dtv.promos.model.Category;
import com.draratro.dtv.promos.model.Promotion;
import com.draratro.dtv.promos.model.SectionItem;
import com.draratro.dtv.promos.model.Sections;
import com.draratro.dtv.promos.util.erabu.SyncWrapper;

import app.onboarding.PromotionsFragment;
import app.promos.fragments.BaseFragment;
import app.promos.fragments.PosterFragment;
import app.promos.fragments.PreviewFragment;
import app.promos.fragments.SurveyFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen: the left panel menu of the synced sections and, beside it, the content of the
 * selected section, shown by the fragment made for its type. The menu selects its first section
 * when it is laid out.
 */
public class SectionFragment extends Fragment implements LeftPanelFragment.MenuListener,
        SyncWrapper.OnSectionsItemChangeListener {

    public static final String TAG = SectionFragment.class.getSimpleName();

    public LeftPanelFragment leftPanel;
    public SectionItem currentSection;
    public Fragment content;

    public static SectionFragment newInstance() {
        return new SectionFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.menu_section_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        leftPanel = LeftPanelFragment.newInstance(this);
        leftPanel.setMenuListener(this);
        getChildFragmentManager().beginTransaction().replace(R.id.left_panel_container, leftPanel).commitNow();
    }

    @Override
    public void onStart() {
        super.onStart();
        ((MainApplication) requireActivity().getApplication()).getSyncWrapper().registerOnSectionsItemChangeListener(this);
    }

    @Override
    public void onStop() {
        ((MainApplication) requireActivity().getApplication()).getSyncWrapper().unregisterOnSectionsItemChangeListener(this);
        super.onStop();
    }

    /**
     * A new sync refills the menu; the section on screen stays until another is selected.
     */
    @Override
    public void onChange(Sections sections) {
        requireActivity().runOnUiThread(() -> leftPanel.setSections(sections));
    }

    /**
     * Shows the section's content in the content pane, through the activity like the content
     * fragments' own replacements of that pane.
     */
    public void showSection(SectionItem section) {
        if (section == currentSection) {
            return;
        }
        if (content instanceof BaseFragment) {
            ((BaseFragment) content).onReleaseContent();
        }
        currentSection = section;
        content = createContent(section);
        ((MainActivity) requireActivity()).replaceFragment(R.id.section_content_container, content, false, section.getName());
        if (content instanceof BaseFragment) {
            ((BaseFragment) content).onPrepareContent();
        }
    }

    /**
     * The fragment made for the section's type: promotions, card rows by size, product preview,
     * poster or survey.
     */
    public Fragment createContent(SectionItem section) {
        switch (section.getType()) {
            case promo:
                // The section's promotions are handed on at once; the list shows them once resumed.
                PromotionsFragment promotions = PromotionsFragment.newInstance(section == leftPanel.menuItems.get(0).getSection());
                List<Promotion> offers = new ArrayList<>();
                for (Category category : section.getChild()) {
                    for (Object offer : category.getChild()) {
                        offers.add((Promotion) offer);
                    }
                }
                promotions.setPromotions(offers);
                return promotions;
            case typeA:
                return app.promos.fragments.SectionFragment.newInstance(section, app.promos.fragments.SectionFragment.CardSize.LARGE);
            case typeB:
                return app.promos.fragments.SectionFragment.newInstance(section, app.promos.fragments.SectionFragment.CardSize.XSMALL);
            case product:
                return PreviewFragment.create(section);
            case poster:
                return PosterFragment.newInstance(section);
            case survey:
                return SurveyFragment.create(section);
            case typeAB:
            default:
                return app.promos.fragments.SectionFragment.newInstance(section, app.promos.fragments.SectionFragment.CardSize.SMALL);
        }
    }

    /**
     * Key-ups from the activity: when the key left nothing of the home screen focused (the
     * content it was on went away), focus returns to the menu.
     */
    public void handleKey(int keyCode, KeyEvent event) {
        if (getView() != null && leftPanel != null && getView().findFocus() == null) {
            leftPanel.requestMenuFocus();
        }
    }

    @Override
    public void setSettingsSelected(boolean selected) {
        // The content pane keeps its look while the settings cog is selected.
    }

    @Override
    public void onMenuFocused() {
        // Nothing to change in the content pane when the menu gains focus.
    }

    @Override
    public void onMenuBlurred() {
        // Nothing to change in the content pane when the menu loses focus.
    }
}

/*
 * Hosts a promotion screen: onCreate shows a PromotionDetailsFragment for the Promotion passed as
 * a serializable extra, and showPromotion swaps in the submission fragment for a given promotion.
 */
package com.draratro.dtv.promos.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.dtv.promos.R;
import com.draratro.dtv.promos.model.Promotion;

import androidx.annotation.Nullable;

import app.onboarding.PromotionDetailsFragment;
import app.onboarding.PromotionSubmissionFragment;

public class PromotionDetailsActivity extends FragmentActivity {

    public static final String PROMOTION_KEY = "promotion_key";

    /**
     * Each call replaces the container's fragment without adding a back stack entry, so going back
     * from the submission screen leaves the activity instead of returning to the details.
     */
    public void showFragment( Fragment fragment, String name ) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace( R.id.fragment_container, fragment, name );
        ft.commit();
    }

    public void showPromotion( Promotion promotion ) {
        showFragment( PromotionSubmissionFragment.newInstance( promotion ), PromotionSubmissionFragment.TAG );
    }

    @Override
    public void onCreate( @Nullable Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_promotion_details );

        // The extra is cast to Promotion, so it must have been stored under PROMOTION_KEY as a
        // Promotion.
        Fragment frag = PromotionDetailsFragment.newInstance( (Promotion) getIntent().getSerializableExtra( PROMOTION_KEY ) );

        showFragment( frag, PromotionDetailsFragment.SIMPLE_NAME );

    }
}

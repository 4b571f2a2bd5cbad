/*
 * Shows the details of one product, chosen by the "itemID" intent extra. The ID is matched against
 * product names from Product.GetProducts, and the first match is shown in a
 * ProductShowcaseFragment after a "product/view" analytics hit labelled with the ID. If nothing
 * matches, the activity finishes.
 */
package com.draratro.dtv.promos.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.dtv.promos.R;
import com.draratro.dtv.promos.model.Product;

import androidx.annotation.Nullable;

import analytics.AnalyticsTracker;

import app.onboarding.ProductShowcaseFragment;

import analytics2.Hit;

public class ProductShowcaseActivity extends FragmentActivity {
    public static final String TAG = ProductShowcaseActivity.class.getSimpleName();

    /**
     * Exact, case-sensitive comparison of the product's name with the requested ID.
     */
    public static boolean matchesName( String itemID, Product p ) {
        return p.getName().equals( itemID );
    }

    /**
     * Replaces whatever is in the container. When backstack is true, the transaction is added
     * under the given name, so the back key undoes it; otherwise back leaves the activity.
     */
    public void showFragment( int id, Fragment fragment, boolean backstack, String name ) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace( id, fragment, name );
        if ( backstack ) {
            ft.addToBackStack( name );
        }
        ft.commit();

    }

    @Override
    public void onCreate( @Nullable Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_product_showcase );

        if ( null != getIntent() ) {
            if ( null == getIntent().getStringExtra( "itemID" ) ) {
                finish();
            }
        }

        String itemID = getIntent().getStringExtra( "itemID" );
        // Takes the first product whose name matches; any later products with the same name are
        // ignored.
        Product root = Product.GetProducts( getApplicationContext() ).stream()
                .filter( p -> matchesName( itemID, p ) )
                .findFirst().orElse( null );

        if ( root != null ) {
            new AnalyticsTracker( getApplicationContext() ).getTracker().send(
                    new Hit()
                            .setType( "event" )
                            .setCategory( "product" )
                            .setAction( "view" )
                            .setLabel( itemID )
            );
            // Added without a back stack entry, so back from the showcase closes the activity.
            showFragment( R.id.fragment_container, new ProductShowcaseFragment( root ), false, TAG );
        } else {
            finish();
        }

    }
}

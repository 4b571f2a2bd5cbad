package com.draratro.dtv.promos.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.dtv.promos.R;
import com.draratro.dtv.promos.model.Product;

import d.o0_2;

import analytics.AnalyticsTracker;

import app.onboarding.ProductShowcaseFragment;

import analytics2.e_2;

public class ProductShowcaseActivity extends FragmentActivity {
    public static final String TAG = ProductShowcaseActivity.class.getSimpleName();

    public static boolean matchesName( String itemID, Product p ) {
        return p.getName().equals( itemID );
    }

    public void showFragment( int id, Fragment fragment, boolean backstack, String name ) {
        FragmentTransaction ft = getSupportFragmentManager().q();
        ft.E( id, fragment, name );
        if ( backstack ) {
            ft.p( name );
        }
        ft.r();

    }

    @Override
    public void onCreate( @o0_2 Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_product_showcase );

        if ( null != getIntent() ) {
            if ( null == getIntent().getStringExtra( "itemID" ) ) {
                finish();
            }
        }

        String itemID = getIntent().getStringExtra( "itemID" );
        Product root = Product.GetProducts( getApplicationContext() ).stream()
                .filter( p -> matchesName( itemID, p ) )
                .findFirst().orElse( null );

        if ( root != null ) {
            new AnalyticsTracker( getApplicationContext() ).getTracker().j(
                    new e_2()
                            .v( "event" )
                            .i( "product" )
                            .g( "view" )
                            .l( itemID )
            );
            showFragment( R.id.fragment_container, new ProductShowcaseFragment( root ), false, TAG );
        } else {
            finish();
        }

    }
}

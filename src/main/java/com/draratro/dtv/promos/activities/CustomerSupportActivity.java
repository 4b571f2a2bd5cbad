/*
 * Shows a customer-support screen with the device's model, serial number and OS version, plus a QR
 * code that encodes a support URL built from the same values. onCreate first binds the views, then
 * loadDeviceInfo fills the string fields, and only then do showDeviceInfo and loadQrCode read
 * them. Any key press closes the screen.
 */
package com.draratro.dtv.promos.activities;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import analytics.AnalyticsLogger;
import analytics.AnalyticsTracker;

import app.core.PromoPrefsStore;
import app.core.QrCodeRenderer;

import com.draratro.dtv.promos.R;

import androidx.annotation.Nullable;

import java.util.Locale;

public class CustomerSupportActivity extends FragmentActivity {

    public static final String TAG = CustomerSupportActivity.class.getSimpleName();
    /**
     * Width and height in pixels of the rendered QR bitmap; both dimensions use this value.
     */
    public final int qrCodeSize = 512;

    public ImageView qrCodeView;
    public TableRow modelRow, serialRow, osVersionRow, unusedRow;
    public TextView modelText, serialText, osVersionText, unusedText;

    public int qrCodeMargin = 250;
    public String modelName;
    public String serialNumber;
    public String language;
    public String country;
    public String osVersion;

    /**
     * Builds the query string by concatenating one "key=value&" piece per non-empty field and
     * ending with the fixed "source=BAQR" parameter, so the string never ends in "&". For example,
     * a model of "A B" with the other fields empty gives "model=A%20B&source=BAQR".
     */
    public final void loadQrCode() {
        String url = String.format("https://www.draratro.com/permalink/support/tvhelp2/product?%s",
                appendParam("model", modelName) + appendParam("lang", language) +
                        appendParam("country", country ) + appendParam("androidver", osVersion) + "source=BAQR"
        );

        QrCodeRenderer.showQrCode( getApplicationContext(), url, qrCodeSize, qrCodeSize, qrCodeMargin, qrCodeView );
    }

    /**
     * Must run before showDeviceInfo and loadQrCode, since both read the fields set here.
     */
    public final void loadDeviceInfo() {
        PromoPrefsStore prefs = PromoPrefsStore.getInstance( getApplicationContext() );

        modelName = prefs.getModelName();
        serialNumber = prefs.extractNumericId( prefs.getDeviceSerial() );
        // Locale.toString gives a language_COUNTRY form, such as "en_US".
        language = Locale.getDefault().toString();
        // The stored country code wins; the default locale's country is used only when the store
        // returns null.
        country = prefs.getCountryCode() != null ? prefs.getCountryCode() : Locale.getDefault().getCountry();
        osVersion = String.valueOf( Build.VERSION.RELEASE );
    }

    /**
     * Returns an empty string for null or empty values, so absent fields are dropped from the
     * query rather than sent as "key=". Values are percent-encoded with Uri.encode.
     */
    public final String appendParam(String key, String value ) {
        return null == value || TextUtils.isEmpty( value ) ?
                "" :
                String.format("%s=%s&", key, Uri.encode( value ));
    }

    public final void showDeviceInfo() {
        showInfoRow( modelRow, modelText, modelName );
        showInfoRow( serialRow, serialText, serialNumber );
        showInfoRow( osVersionRow, osVersionText, osVersion );
    }

    /**
     * Rows with no data are hidden with GONE, so they take no space in the layout. The row is
     * never set back to visible here.
     */
    public final void showInfoRow(TableRow row, TextView view, String data ) {
        if ( null == data || TextUtils.isEmpty( data ) ) {
            row.setVisibility( View.GONE );
        } else {
            view.setText( data );
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView( R.layout.activity_customer_support );

        qrCodeView = findViewById( R.id.qrcode );

        modelRow = findViewById( R.id.row_model );
        serialRow = findViewById( R.id.row_serial );
        osVersionRow = findViewById( R.id.row_osversion );

        modelText = findViewById( R.id.cs_model );
        serialText = findViewById( R.id.cs_serial );
        osVersionText = findViewById( R.id.cs_osversion );

        loadDeviceInfo();
        showDeviceInfo();
        loadQrCode();

        //Tracking
        AnalyticsTracker tracker = new AnalyticsTracker( getApplicationContext() );
        AnalyticsLogger.logEvent("event", "bonus", "sonysupport", "viewed", tracker.getTracker());

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        finish(); //back to previous activity
        return true;
    }

}

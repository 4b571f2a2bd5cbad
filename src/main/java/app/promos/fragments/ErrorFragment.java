/*
 * Shows an error screen built from arguments. newInstance stores a Bundle, and onCreateView
 * inflates the error layout and reads error_title, error_description and an optional error_code
 * from it. It then writes the title and the description, adding the code on its own line when one
 * is present.
 */
package app.promos.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.draratro.dtv.promos.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ErrorFragment extends Fragment {

    public static final String TAG = ErrorFragment.class.getSimpleName();


    public TextView titleView;
    public TextView descriptionView;


    public String errorType;
    public String errorTitle;
    public String errorDescription;
    public String errorCode;


    /**
     * args must not be null; it becomes the fragment's arguments, so it has to be filled before
     * the view is created.
     */
    public static ErrorFragment newInstance(Bundle args) {
        ErrorFragment fragment = new ErrorFragment();
        args.toString();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    @Nullable
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        View mMainView = inflater.inflate(R.layout.error_fragment,
                container, false);


        titleView = (TextView) mMainView.findViewById(R.id.guidance_title);
        descriptionView = (TextView) mMainView.findViewById(R.id.guidance_description);


        Bundle args = getArguments();
        errorType = args.getString("error_type");
        errorTitle = args.getString("error_title");
        errorDescription = args.getString("error_description");

        // A missing error_code gives null, and that null decides below whether a code line is
        // shown.
        errorCode = args.getString("error_code", null);


        titleView.setText(errorTitle);

        String strText ;
        // Example: description "Network down" with code "E12" shows as "Network down" and then
        // "E12" on the next line.
        if (errorCode != null)
            strText = errorDescription + "\n" + errorCode;
        else
            strText = errorDescription;

        descriptionView.setText(strText);

        return mMainView;
    }



}

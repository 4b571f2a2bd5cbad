/*
 * Lets the user add or remove a test survey file in the app's private files directory from one
 * clickable settings row. A click first checks the external-storage read permission. If it is
 * missing, a request is made and the toggle runs later from onRequestPermissionsResult once
 * everything is granted. The toggle deletes an existing copy, or copies survey.csv from the second
 * external files directory. After either change it updates the row label and sends a broadcast so
 * other components can react to the import changing.
 */
package survey.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.draratro.dtv.promos.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class AddTestSurveyFragment extends Fragment {

    public TextView actionText;
    public File surveyFile;
    public static final int PERMISSION_REQUEST_CODE = 1;

    public static final String SURVEY_FILE_NAME = "survey.csv";

    /**
     * Resolves the fixed location inside the app's internal files directory; the same path is read
     * in onCreateView to choose the initial label.
     */
    public static File getSurveyFile(Context context) {
        return new File(context.getFilesDir(), SURVEY_FILE_NAME);
    }

    /**
     * Returns early when the permission is not yet held, because checkStoragePermission has then
     * already asked for it; the toggle happens in the permission callback instead.
     */
    public void onActionClicked() {

        if (!checkStoragePermission()) {
            return;
        }
        toggleSurveyFile();

    }

    /**
     * Relies on surveyFile and actionText, which are only set in onCreateView, so it must not run
     * before the view exists. If deletion throws, the stack trace is printed and the label stays
     * unchanged.
     */
    public final void toggleSurveyFile() {
        if (surveyFile.exists()) {
            try {
                Files.delete(surveyFile.toPath());
                Toast.makeText(getContext(), "survey.csv file deleted.", Toast.LENGTH_LONG).show();
                if(getContext() != null) getContext().sendBroadcast(new Intent("local_broadcast_survey_import_change"));
                actionText.setText("Add Test Survey");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        else
        {
            // A USB drive shows up as the second external files directory
            File[] usbPaths = getContext().getExternalFilesDirs(null);
            // Only an array of exactly two directories counts as "drive present": index 0 is the
            // device's own external storage, and index 1 is the removable drive. Any other count
            // shows the insert-drive message.
            if (usbPaths != null && usbPaths.length == 2) {
                File usbFile = new File(usbPaths[1].getAbsolutePath(), SURVEY_FILE_NAME);
                if (usbFile.exists()) {
                    try {
                        // REPLACE_EXISTING lets the copy overwrite a file already at the
                        // destination instead of throwing.
                        Files.copy(usbFile.getAbsoluteFile().toPath(), surveyFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                        Toast.makeText(getContext(), "Survey file copied.", Toast.LENGTH_LONG).show();
                        if(getContext() != null) getContext().sendBroadcast(new Intent("local_broadcast_survey_import_change"));
                        actionText.setText("Delete Test Survey");
                    } catch (IOException e) {
                        Toast.makeText(getContext(), "Unable to copy survey file. Try again.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getContext(), "Missing survey file. Try again.", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getContext(), "Please insert a USB drive with survey file and try again.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Holds the permission name used both for the runtime request and, as a literal, for the check
     * in checkStoragePermission.
     */
    public static String[] STORAGE_PERMISSIONS = {"android.permission.READ_EXTERNAL_STORAGE"};

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Android reports PERMISSION_GRANTED as 0 and PERMISSION_DENIED as -1, so the sum is 0
        // only when every entry is granted. For example, {0} sums to 0 and toggles, while {0, -1}
        // sums to -1 and does nothing.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            int total = 0;
            for (int grantResult : grantResults) {
                total = total + grantResult;
            }
            // An empty array means the request was cancelled, and it must not count as granted
            // even though its sum is 0.
            if (grantResults.length > 0 && total == 0) {
                toggleSurveyFile();
            }
        }
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it starts the runtime
     * request, whose answer comes back through onRequestPermissionsResult, and returns false. With
     * no host activity it returns false without asking.
     */
    public final boolean checkStoragePermission() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (ContextCompat.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE")
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                requestPermissions(STORAGE_PERMISSIONS, PERMISSION_REQUEST_CODE);
                return false;
            }
        } else {
            return false;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_add_test_survey_fragment, container, false);
        actionText = view.findViewById(R.id.addsurvey_header);

        // Assigns surveyFile here, so the label and every later toggle use the same path.
        surveyFile = getSurveyFile(getContext());
        actionText.setText(surveyFile.exists() ? "Delete Test Survey" : "Add Test Survey");
        // Highlights the row while it holds focus, as with D-pad navigation, and clears the
        // highlight when focus leaves.
        View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.settings_item_highlight));
                } else {
                    v.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
                }
            }
        };
        LinearLayout addSurveyContainer = view.findViewById(R.id.addsurvey_container);
        addSurveyContainer.setOnFocusChangeListener(focusListener);
        addSurveyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionClicked();
            }
        });
        return view;
    }
}

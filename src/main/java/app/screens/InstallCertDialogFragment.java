/*
 * Dialog offering two certificate installs. newInstance stores a title string resource in the
 * arguments. onCreateDialog builds a themed AlertDialog with an icon, that title, a Cancel button
 * and a custom view whose two options are labelled from a string array and send clicks back to
 * this fragment. onClick picks the option by view id, asks the host activity (cast to
 * BaseActivity) to start the matching install, and dismisses the dialog.
 */
package app.screens;

import app.resources.ArrayIds;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.StyleIds;
import app.resources.DrawableIds;
import app.resources.ViewIds;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.landeto.common.Logger.ZLogger;
import com.landeto.tray.activities.BaseActivity;

/**
 * Alert Dialog fragment that contains a list of options for root certs which have to be installed
 */
public class InstallCertDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Kept so onClick can dismiss the dialog; set in onCreateDialog.
     */
    private AlertDialog dialog;

    public static InstallCertDialogFragment newInstance(@StringRes int title) {
        InstallCertDialogFragment fragment = new InstallCertDialogFragment();
        Bundle args = new Bundle();
        // Read back under the same "title" key in onCreateDialog.
        args.putInt("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        // The builder is only created when arguments exist.
        AlertDialog.Builder builder = null;
        if (getArguments() != null) {
            builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), StyleIds.DIALOG_THEME))
                    .setIcon(DrawableIds.DIALOG_ICON)
                    .setTitle(getArguments().getInt("title"))
                    .setNegativeButton(StringIds.CANCEL, (dialog, which) -> dialog.dismiss());
        }

        // The array needs at least two entries: index 0 labels the root option and index 1 the
        // custom option.
        String[] options = getResources().getStringArray(ArrayIds.DIALOG_CERT_OPTIONS);

        LayoutInflater inflater = null;
        if (getActivity() != null) {
            inflater = getActivity().getLayoutInflater();
        }
        // Inflated with a null parent, hence the InflateParams suppression; setView attaches it to
        // the dialog later.
        View certLayout = inflater.inflate(LayoutIds.INSTALL_CERT_DIALOG, null);

        TextView rootCertOption = certLayout.findViewById(ViewIds.INSTALL_ROOT_CERT);
        rootCertOption.setText(options[0]);
        // Both options share this fragment as listener, and onClick tells them apart by view id.
        rootCertOption.setOnClickListener(this);

        TextView customCertOption = certLayout.findViewById(ViewIds.INSTALL_CUSTOM_CERT);
        customCertOption.setText(options[1]);
        customCertOption.setOnClickListener(this);
        builder.setView(certLayout);

        dialog = builder.create();
        return dialog;
    }

    @Override
    @SuppressWarnings("all")
    public void onClick(View v) {
        final int id = v.getId();
        if (id == ViewIds.INSTALL_ROOT_CERT) {
            ZLogger.d("InstallCertDialogFragment", "Installing Acme Root Certificate");
            // The host must be a BaseActivity, or the cast throws ClassCastException.
            if (getActivity() != null)
                ((BaseActivity) getActivity()).openRootCertDownload();
            if (dialog != null) {
                dialog.dismiss();
            }
        } else if (id == ViewIds.INSTALL_CUSTOM_CERT) {
            ZLogger.d("InstallCertDialogFragment", "Installing Custom Root Certificate");
            if (getActivity() != null)
                ((BaseActivity) getActivity()).installCustomRootCert();
            if (dialog != null) {
                dialog.dismiss();
            }
        }
        // Runs after either branch, so any click handled here closes the dialog.
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}

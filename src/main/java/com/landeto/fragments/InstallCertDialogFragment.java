package com.landeto.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.security.KeyChain;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.landeto.Logger.ZLogger;
import com.landeto.application.Application;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import landeto.com.landeto.R;

/**
 * Offers two certificate choices taken from install_ssl_cert_array, whose first two entries label
 * the two links.
 */
public class InstallCertDialogFragment extends DialogFragment implements View.OnClickListener {
    private static final String CUSTOM_SSL_ROOT_CERT = "ZCustomRootCert.cer";
    private static final String INSTALL_SSL_CERT_2048_SHA256_URL="https://mobile.example/downloads/root2048_sha256.crt";
    /**
     * New instance for creation dialog with passed Title message ID
     * @param title - Title string ID
     * @return the new dialog fragment
     */
    public static InstallCertDialogFragment newInstance(final int title) {
        final InstallCertDialogFragment frag = new InstallCertDialogFragment();

        final Bundle args = new Bundle();
        // Read back in onCreateDialog as a string resource id for the title.
        args.putInt("title", title);
        frag.setArguments(args);
        return frag;
    }

    private AlertDialog dialog;

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
        .setIcon(R.mipmap.landeto_icon)
        .setTitle(getArguments().getInt("title"))
        .setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                    }
                });

        // The array needs at least two entries, or indexing certLinks[1] throws.
        final String []certLinks = getResources().getStringArray(R.array.install_ssl_cert_array);

        final View dialogueView = getActivity().getLayoutInflater().inflate(R.layout.cert_installer_dialogue_layout, null);
        final TextView landetoRootCert = (TextView) dialogueView.findViewById(R.id.landeto_root_cert);
        landetoRootCert.setText(certLinks[0]);
        landetoRootCert.setOnClickListener(this);

        final TextView customRootCert = (TextView) dialogueView.findViewById(R.id.custom_root_cert);
        customRootCert.setText(certLinks[1]);
        customRootCert.setOnClickListener(this);

        builder.setView(dialogueView);
        // Kept so onClick and installCustomRootCert can dismiss it.
        dialog = builder.create();

        return dialog;
    }

    /**
     * Opens the root certificate download URL in a browser.
     */
    private void installRootCert(){
        // Start browser for getting the root cert
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(INSTALL_SSL_CERT_2048_SHA256_URL));
        getActivity().startActivity(intent);
    }

    /**
     * Installs the custom root certificate from the external file path by delegating work to
     * the Android certificate installer.
     */
    private void installCustomRootCert(){
        // The file name is appended to the external directory path with a slash separator.
        final String certFullPath = Application.getExtLandetoFilePath() + "/" + CUSTOM_SSL_ROOT_CERT;
        ZLogger.i("InstallCertDialog", "Install custom root cert: " + certFullPath);

        final byte [] result = getBytesArrayFromFile(certFullPath);
        // A missing or unreadable file makes getBytesArrayFromFile return null, and an empty file
        // gives an empty array; both cases are caught here.
        if (result == null || result.length == 0) {
            Toast.makeText(getActivity(), "Custom Root Certificate not found", Toast.LENGTH_SHORT).show();
            return;
        }
        final Intent intent = KeyChain.createInstallIntent();
        try {

            // The bytes are parsed as X.509 and re-encoded, so a file that does not parse shows no
            // installer, only an error message.
            final CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream is = new ByteArrayInputStream(result);
            X509Certificate cert = (X509Certificate) cf.generateCertificate(is);

            intent.putExtra(KeyChain.EXTRA_CERTIFICATE, cert.getEncoded());
            intent.putExtra(KeyChain.EXTRA_NAME, "Examplecorp Custom Root Cert");
            // Dismissed before launching the installer; onClick dismisses again afterwards, which
            // the null check does not prevent.
            if(null != dialog){
                dialog.dismiss();
            }
            // Request code 0 goes to the activity's onActivityResult, not this fragment's.
            getActivity().startActivityForResult(intent, 0);
            // Reached only on success; closing a ByteArrayInputStream has no effect, so skipping
            // it on failure leaks nothing.
            is.close();
        }
        catch(Exception e){
            e.printStackTrace();
            Toast.makeText(getActivity(), "Custom Root Certificate could not be installed", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.landeto_root_cert:
                installRootCert();
                break;
            case R.id.custom_root_cert:
                installCustomRootCert();
                break;
            default:
                //Nothing
        }

        // Runs after every click, including ids that match no case.
        if(null != dialog){
            dialog.dismiss();
        }
    }


    /**
     * Returns the byte array for the file pointed by file_fullPath input
     * Returns null in case of exceptions.
     * @param file_fullPath Name of the file including the extension and root path location
     * @return byte []
     */
    private byte [] getBytesArrayFromFile(String file_fullPath){
        byte [] fileByteArray = null;
        FileInputStream fileInputStream = null;

        try {
            // Reading file from local storage
            File file = new File(file_fullPath);
            // Sized from file.length(), which is 0 for a missing file; an exception below makes
            // this return null instead.
            fileByteArray = new byte [(int) file.length()];
            fileInputStream = new FileInputStream(file);
            fileInputStream.read(fileByteArray);
        }
        catch(FileNotFoundException e){
            fileByteArray = null;
            e.printStackTrace();
            ZLogger.e("InstallCertDialog", "File not found. Not able to get input stream for file name: " + file_fullPath);
        }
        catch (IOException e) {
            fileByteArray = null;
            e.printStackTrace();
            ZLogger.e("InstallCertDialog", "Exception while reading file: " + file_fullPath);
        }
        finally{
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            }
            catch(IOException e){
                e.printStackTrace();
                ZLogger.e("InstallCertDialog", "Exception while closing stream: " + e);
            }
        }

        return fileByteArray;
    }

}

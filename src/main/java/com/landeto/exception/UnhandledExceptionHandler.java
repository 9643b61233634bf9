package com.landeto.exception;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.landeto.common.Logger.ZLogger;
import com.landeto.tray.application.Application;

import landeto.com.landeto.R;

public class UnhandledExceptionHandler implements Thread.UncaughtExceptionHandler {

    public static final String TAG = "UnhandledExceptionHdler";
    private final Context context;
    private final Thread.UncaughtExceptionHandler handler;


    /**
     * Creates an exception handler that replaces the default uncaught exception handler.
     * Exceptions it does not recover from are passed to the previous default handler.
     *
     * @param context : context used to show information to user.
     */
    public UnhandledExceptionHandler(Context context) {
        this.context = context;
        // Read the previous default before installing this one; read afterwards, it would return
        // this handler and delegation would recurse.
        handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);

    }

    /**
     * On a runtime exception caused by a NullpointerCompanyException the session state is cleared,
     * which logs the user out instead of crashing. Any other exception is passed to the previous handler.
     *
     * @param thread    The thread
     * @param exception The exception
     */
    @Override
    public void uncaughtException(@NonNull Thread thread, @NonNull Throwable exception) {
        exception.printStackTrace();

        ZLogger.e(TAG, "Uncaught exception, Application crash");

        // The crash toast below is shown for every RuntimeException, including those then passed
        // to the previous handler.
        if (exception instanceof RuntimeException) {
            //Display a message to user that a crash has happened.
                new Thread() {
                    @Override
                    public void run() {
                        // Toast needs a Looper on its thread, and loop() does not return, so this
                        // runs on a new thread rather than the crashing one.
                        Looper.prepare();
                        Toast.makeText(context, R.string.crash_message, Toast.LENGTH_LONG).show();
                        Looper.loop();

                    }
                }.start();

            // Only the direct cause is checked; a NullpointerCompanyException nested deeper goes
            // to the previous handler.
            if(exception.getCause() instanceof  NullpointerCompanyException){
                ZLogger.logErrorWithTrace(TAG,"Uncaught Company object exception, Application crash, null pointer exception, logging out user", exception);
                // The previous handler is not called on this path, so the crash ends here after
                // the session is cleared.
                Application.clearSessionAndExit();
            } else {
                //Pass control over to original exception handler to deal with crash.
                handler.uncaughtException(thread, exception);
            }
        } else {
            //Pass control over to original exception handler to deal with crash.
            handler.uncaughtException(thread, exception);
        }
    }
}

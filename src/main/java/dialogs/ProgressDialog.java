package dialogs;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import landeto.com.landeto.R;

/**
 * A progress dialog whose default layout is replaced by dialog_zapp_progess, showing the text passed
 * to create().
 */
public class ProgressDialog extends android.app.ProgressDialog {
	private String progressText;
	public ProgressDialog(Context context) {
		super(context);
	}

	public static ProgressDialog create(Context context, String progressString) {
		ProgressDialog progressDialog = new ProgressDialog(
				context);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.progressText = progressString;
		return progressDialog;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dialog_zapp_progess);
		TextView progressTextView = (TextView) findViewById(R.id.progress_text);
		progressTextView.setText(progressText);
	}


	/**
	 * create() and show() at once.
	 */
	public static ProgressDialog show(Context context, String progressString) {
		ProgressDialog progressDialog = create(context, progressString);
		progressDialog.show();
		return progressDialog;
	}

	public String getMessage() {
		return progressText;
	}

	/**
	 * The replaced layout has no message view of the base class, so the text goes to progress_text.
	 */
	@Override
	public void setMessage(CharSequence message) {
		progressText = message == null ? null : message.toString();
		TextView progressTextView = (TextView) findViewById(R.id.progress_text);
		if (progressTextView != null) {
			progressTextView.setText(progressText);
		}
	}
}

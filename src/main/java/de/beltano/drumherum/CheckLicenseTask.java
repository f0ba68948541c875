/*
 * Checks a licence code in the background and records the result in the application. A valid code
 * updates the licence to true and writes the licence file, while an invalid code or any exception
 * updates it to false. Back on the UI thread, a toast reports whether the timetable is now
 * unlocked. Cancelling the task shows the not-unlocked toast instead.
 */
package de.beltano.drumherum;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import de.beltano.drumherum.utils.WebUtilities;

public class CheckLicenseTask extends AsyncTask<String, Integer, String>
{
	private static String TAG = "CheckLicenseTask";
	
	private Context context = null;
	private DrumherumApplication app = null;

	public CheckLicenseTask (Context context, DrumherumApplication app)
	{
		this.context = context;
		this.app = app;
	}

	protected String doInBackground (String... params)
	{
		WebUtilities webUtilities = new WebUtilities ();

		// The code is taken from the first argument passed to execute.
		String code = params[0];

		try
		{
			if (webUtilities.checkLicenseCode (code) == true)
			{
				app.updateLicense (true);
				app.createLicenseFile ();
			}
			else
			{
				app.updateLicense (false);
			}
		}
		catch (Exception ex)
		{
			app.updateLicense (false);
		}

		return null;
	}

	@Override
	protected void onCancelled ()
	{
		super.onCancelled ();

		Toast.makeText (context, R.string.toast_timetable_not_unlocked, Toast.LENGTH_SHORT).show ();
	}

	@Override
	protected void onPostExecute (String result)
	{
		super.onPostExecute (result);
    
    // The toast follows the application's unlock state after the check, not the null result
    // returned by doInBackground.
    if (app.isTimeTableUnlocked () == true)
		{
			Toast.makeText (context, R.string.toast_timetable_unlocked, Toast.LENGTH_SHORT).show ();
		}
		else
		{
			Toast.makeText (context, R.string.toast_timetable_not_unlocked, Toast.LENGTH_SHORT).show ();
		}
	}
}

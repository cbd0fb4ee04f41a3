/*
 * Shows a full-screen text field with the soft keyboard and lets a non-UI thread poll its text.
 * getState posts work to the UI thread, which opens the field on first use, and blocks until the
 * current text has been read. KeyboardIsDone reports only once that the user pressed done, or
 * Enter in single-line mode, and rearms listenKey for the next entry.
 */
package com.calvotor.hodoklr;

import android.content.Context;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

class KandKey
{
	static KandActivity act;
	static InputMethodManager inManager;
	static boolean complete;
	static boolean listening = false;
	static EditText edit = null;
    static boolean single_line = true;

	static void setActivity(KandActivity activity)
	{
		act = activity;
        inManager = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	static void enableEdit()
	{
		// The field is created and added to the activity only on the first call; later calls clear
		// it and show it again.
		if ( edit == null )
		{
			edit = new EditText(act.getApplicationContext());
			edit.setOnEditorActionListener(new TextView.OnEditorActionListener()
			{
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{
					boolean ret = false;
					// Enter finishes input only in single-line mode, and only that case returns
					// true to consume the key.
					if ( event != null && single_line )
						ret = event.getKeyCode() == KeyEvent.KEYCODE_ENTER ? true : false;

					if ( actionId == EditorInfo.IME_ACTION_DONE || ret )
					{
						inManager.toggleSoftInput(0, 0);
						v.setVisibility(View.INVISIBLE);
						complete = true;
					}
					return ret;
				}
			});
			ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			act.addContentView(edit, param);
		}
		else
		{
			edit.setText("");
			edit.setVisibility(View.VISIBLE);
		}
		edit.requestFocus();
		inManager.toggleSoftInput(0, 0);
	}

	static void listenKey()
	{
		if ( listening != true )
		{
			enableEdit();
			listening = true;
			complete = false;
		}
	}

    static void SetSingleLineMode( boolean value )
    {
        single_line = value;
    }

	static private class ClassGetState implements Runnable
	{
		public String str = null;

		public ClassGetState()
		{
		}

		public void run()
		{
			listenKey();
			synchronized( edit )
			{
				str = String.valueOf(edit.getText());
				synchronized(this)
				{
					notify();
				}
			}
		}
	}

	static String getState()
	{
		ClassGetState t = new ClassGetState();
		act.runOnUiThread(t);
		// The check inside the lock catches a notify that fired before this thread began waiting.
		// The outer loop also retries after an interrupted wait.
		while ( t.str == null )
		{
			try
			{
				synchronized(t)
				{
					if ( t.str == null )
						t.wait();
				}
			}
			catch (Exception e)
			{
				Log.e("KERNEL", "Keyboard Wait Excepton: "+e.getMessage() );
			}
		}
		return t.str;
	}

	static boolean KeyboardIsDone()
	{
		boolean ret = false;
		if ( complete == true )
		{
			// Reading the done state clears both flags, so the next listenKey opens the field
			// again.
			complete = false;
			listening = false;
			ret = true;
		}
		return ret;
	}
}

/*
 * DialogPreference subclass that adds nothing beyond the two-argument constructor used when
 * inflating from XML.
 */
package it.android.mio.csbfake;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

public class MyDialogPreference extends DialogPreference {

	public MyDialogPreference(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}

}

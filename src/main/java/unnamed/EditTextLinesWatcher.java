/*
 * A text watcher that, after each edit, passes the text to the layout's update calls and resets
 * the edit text's minimum height when the line count drops.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;

public final class EditTextLinesWatcher implements TextWatcher {
	
	public final TextInputLayout layout;
	public final EditText editText;
	public int lastLineCount;
	
	public EditTextLinesWatcher(TextInputLayout layout, EditText editText) {
		
		this.layout = layout;
		this.editText = editText;
		
		// Starting from the current count means the first edit is compared against the text as it
		// was when the watcher was made.
		lastLineCount = editText.getLineCount();
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public final void afterTextChanged(Editable s) {
		
		layout.w(!layout.U0, false);
		
		if (layout.E) {
			layout.p(s);
		}
		
        if (layout.M) {
        	layout.x(s);
		}

        int lineCount = editText.getLineCount();
		if (lineCount != lastLineCount) {
			// Only a drop in lines resets the minimum height, and only if it differs from the
			// layout's value; going from 3 lines to 2 resets it, while 2 to 3 does not.
			if ((lineCount < lastLineCount) && (editText.getMinimumHeight() != layout.N0)) {
				editText.setMinimumHeight(layout.N0);
			}

			lastLineCount = lineCount;
		}
	}
}

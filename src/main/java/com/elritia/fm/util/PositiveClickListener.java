/*
 * Dialog button handler that cancels its dialog on any click, ignoring which button fired.
 */
package com.elritia.fm.util;

import android.content.DialogInterface;

final class PositiveClickListener implements android.content.DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}

/*
 * Receives telephony signal updates and passes each level straight to the status bar's signal icon
 * as its drawable level, so the icon's drawable picks the image for that level.
 */
package com.tallatix.lockscreen.ui;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.widget.ImageView;

/**
 * Shows the signal level (0-4) as the level of the status bar's signal icon.
 */
class SignalStrengthListener extends PhoneStateListener {
	private final ImageView signalIcon;

	SignalStrengthListener(StatusBarView statusBar, ImageView signalIcon) {
		this.signalIcon = signalIcon;
	}

	@Override
	public void onSignalStrengthsChanged(SignalStrength signalStrength) {
		signalIcon.setImageLevel(signalStrength.getLevel());
	}
}

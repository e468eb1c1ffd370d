package com.dalsarex;

import android.media.MediaPlayer;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Part of the host: as on a device, a player completes once per play. Robolectric queues the
 * completion again when a player is prepared and started again before its prepare event runs,
 * so an event already queued is not queued a second time.
 */
@Implements(MediaPlayer.class)
public class ShadowSingleCompletionPlayer extends ShadowMediaPlayer {
	@Override
	public void postEvent(MediaEvent event) {
		if (!getHandler().hasMessages(MEDIA_EVENT, event)) {
			super.postEvent(event);
		}
	}
}

/*
 * One-shot timer task that clears FmUtil.splashPending and cancels the owning
 * FastRomConfigSource's timer, which that source schedules one second after a type-32 ROM hit.
 */
package com.elritia.fm.controller.adsmogoconfigsource.a;

import com.elritia.fm.util.FmUtil;

import java.util.TimerTask;

final class ResetTimerTask extends TimerTask{
    private FastRomConfigSource romSource;
    ResetTimerTask(FastRomConfigSource romSource) {
        this.romSource = romSource;
    }
    @Override
    public final void run() {
        FmUtil.splashPending = false;
        romSource.timer.cancel();
    }
}

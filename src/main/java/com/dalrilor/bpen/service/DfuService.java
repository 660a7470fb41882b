package com.dalrilor.bpen.service;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * Nordic's DFU service, flashing the pen's firmware for OtaUpdateManager.
 */
public class DfuService extends DfuBaseService {

    /**
     * OtaUpdateManager turns the DFU notifications off (the upgrade popup shows the progress),
     * so there is no screen for them to open.
     */
    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return null;
    }
}

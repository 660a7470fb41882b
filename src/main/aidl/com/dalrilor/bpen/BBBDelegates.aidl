package com.dalrilor.bpen;

import com.dalrilor.bpen.delegate.BlueAidlDelegate;

// The pen service of a partner launcher, bound by BaseApplication.bind3Bang: it owns the pen
// and reports to the listeners added here.
interface BBBDelegates {
    void addListen(BlueAidlDelegate listener);
    void removeListen(BlueAidlDelegate listener);
    void setAccessName(String name);
    void setNowPage(String page);
    String getConnectedDevice();
    void setsleeptime(int time);
    void connect(String address);
    void disconnect();
    void startScanWithQueue();
    void stopscan();
    void shareScreenshot(in byte[] png);
}

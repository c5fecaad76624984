// Stand-in for the game SDK: hears that Init is done.
package com.xiaomi.gamecenter.sdk;

public interface OnInitProcessListener {
    void finishInitProcess();
}

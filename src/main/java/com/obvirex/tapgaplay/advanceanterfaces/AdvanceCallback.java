/*
 * Receives a saved game that was unchecked in the app picker.
 */
package com.obvirex.tapgaplay.advanceanterfaces;

import com.obvirex.tapgaplay.advancemodel.AdvanceGameAppModel;

public interface AdvanceCallback {
    void Callback(AdvanceGameAppModel gameApp);
}

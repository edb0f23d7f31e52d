/*
 * Install states, each paired with a fixed integer code returned by getStateValue.
 */
package com.rentavik.lib.apptracking;

enum AppInstallState {
    NOT_INSTALLED(0),
    INSTALLED(1);
    private int mStateValue;

    private AppInstallState(int stateValue) {
        mStateValue = stateValue;
    }

    int getStateValue() {
        return mStateValue;
    }

}

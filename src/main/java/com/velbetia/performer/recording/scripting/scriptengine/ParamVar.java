package com.velbetia.performer.recording.scripting.scriptengine;

/**
 * A function parameter that RecFuncParamObject records as a script variable.
 */
public final class ParamVar {
    private final Handle mVarHandle;

    public ParamVar(Handle varHandle) {
	mVarHandle = varHandle;
    }

    public Handle varHandle() {
	return mVarHandle;
    }
}

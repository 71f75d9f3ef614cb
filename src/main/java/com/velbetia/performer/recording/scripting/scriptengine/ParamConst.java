package com.velbetia.performer.recording.scripting.scriptengine;

/**
 * A function parameter that RecFuncParamObject records as a script constant.
 */
public final class ParamConst {
    private final String mConstValue;

    public ParamConst(String constValue) {
	mConstValue = constValue;
    }

    public String constValue() {
	return mConstValue;
    }
}

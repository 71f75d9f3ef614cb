package com.borland.silktest.recorder.project;

/**
 * The kinds of base state a project can describe.
 */
public enum RecorderBaseStateType {
	Windows, Browser, Mobile
}

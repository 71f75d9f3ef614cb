package com.borland.silktest.jtf;

/**
 * The base state of a test; BaseStateUtil names this class in its type-mismatch message.
 */
public class BaseState {
}

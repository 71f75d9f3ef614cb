package com.borland.silktest.jtf;

/**
 * Marks a test object that offers these actions.
 */
public interface IKeyable {
}

/*
 * Wraps a test object in mouse, keyboard, focus and context-menu actions, plus two property reads.
 * Each action passes a fixed method name and its own arguments to the inherited invoke, and each
 * read goes through getProperty. Overloads of one action differ only in how many trailing
 * arguments follow that name.
 */
package com.norberen.silktest.jtf.wpf;

import com.borland.silktest.jtf.Desktop;
import com.borland.silktest.jtf.IClickable;
import com.borland.silktest.jtf.IFocusable;
import com.borland.silktest.jtf.IKeyable;
import com.borland.silktest.jtf.TestObject;
import com.borland.silktest.jtf.common.JtfObjectHandle;
import com.borland.silktest.jtf.common.types.ItemPath;
import com.borland.silktest.jtf.common.types.ModifierKey;
import com.borland.silktest.jtf.common.types.Point;

public class WPFBase extends TestObject implements 
IFocusable, 
IClickable,
IKeyable
{
    /**
     * Protected, so only subclasses or code in this package construct it. The handle and desktop
     * go unchanged to TestObject, which invoke and getProperty later rely on.
     */
    protected WPFBase(JtfObjectHandle handle, Desktop desktop) {
        super(handle, desktop);
    }
    
    public void bringIntoView() {
        invoke("BringIntoView");
    }

 	public void click() {
        invoke("Click");
    }

    /**
     * Each longer overload sends the same name with one more trailing argument, in the order
     * button, position, modifiers.
     */
    public void click(int button) {
        invoke("Click", button);
    }

    public void click(int button, Point pos) {
        invoke("Click", button, pos);
    }

    public void click(int button, Point pos, ModifierKey modifiers) {
        invoke("Click", button, pos, modifiers);
    }

	/**
	 * The double-click overloads follow the same argument order as click, under the name
	 * "DoubleClick".
	 */
	public void doubleClick() {
        invoke("DoubleClick");
    }

    public void doubleClick(int button) {
        invoke("DoubleClick", button);
    }

    public void doubleClick(int button, Point pos) {
        invoke("DoubleClick", button, pos);
    }

    public void doubleClick(int button, Point pos, ModifierKey modifiers) {
        invoke("DoubleClick", button, pos, modifiers);
    }

	public boolean isFocused() {
        // The result of invoke is cast to Boolean and auto-unboxed, so a null result throws
        // NullPointerException.
        return (Boolean)invoke("IsFocused");
    }

	public void mouseMove() {
        invoke("MouseMove");
    }

    public void mouseMove(Point pos) {
        invoke("MouseMove", pos);
    }

    public void openContextMenu() {
        invoke("OpenContextMenu");
    }

    public void openContextMenu(Point position) {
        invoke("OpenContextMenu", position);
    }

    /**
     * The ItemPath overloads send the path object as given.
     */
    public void openContextMenuSelect(ItemPath itemPath) {
        invoke("OpenContextMenuSelect", itemPath);
    }

    public void openContextMenuSelect(ItemPath itemPath,
            Point position) {
        invoke("OpenContextMenuSelect", itemPath, position);
    }

    /**
     * The String overloads wrap the text in a new ItemPath, so the ItemPath overloads and these
     * send the same argument type.
     */
    public void openContextMenuSelect(String itemPath) {
        invoke("OpenContextMenuSelect", new ItemPath(itemPath));
    }

    public void openContextMenuSelect(String itemPath, Point position) {
        invoke("OpenContextMenuSelect", new ItemPath(itemPath), position);
    }

	public void pressKeys(String keys) {
        invoke("PressKeys", keys);
    }

	/**
	 * ensureFocus is forwarded as a second argument after the key string.
	 */
	public void pressKeys(String keys, boolean ensureFocus) {
        invoke("PressKeys", keys, ensureFocus);
    }

	public void pressMouse() {
        invoke("PressMouse");
    }

	public void pressMouse(int button) {
        invoke("PressMouse", button);
    }

	public void pressMouse(int button, Point pos) {
        invoke("PressMouse", button, pos);
    }

	/**
	 * The pressMouse and releaseMouse overloads use the same button, position and modifiers order
	 * as click.
	 */
	public void pressMouse(int button, Point pos, ModifierKey modifiers) {
        invoke("PressMouse", button, pos, modifiers);
    }

	public void releaseKeys(String keys) {
        invoke("ReleaseKeys", keys);
    }

	public void releaseKeys(String keys, boolean ensureFocus) {
        invoke("ReleaseKeys", keys, ensureFocus);
    }

	public void releaseMouse() {
        invoke("ReleaseMouse");
    }

	public void releaseMouse(int button) {
        invoke("ReleaseMouse", button);
    }

	public void releaseMouse(int button, Point pos) {
        invoke("ReleaseMouse", button, pos);
    }

	public void releaseMouse(int button, Point pos, ModifierKey modifiers) {
        invoke("ReleaseMouse", button, pos, modifiers);
    }

	public void setFocus() {
        invoke("SetFocus");
    }

	public void typeKeys(String keys) {
        invoke("TypeKeys", keys);
    }

	public void typeKeys(String keys, int delay) {
        invoke("TypeKeys", keys, delay);
    }

	/**
	 * Arguments are passed in the order keys, delay, ensureFocus.
	 */
	public void typeKeys(String keys, int delay, boolean ensureFocus) {
        invoke("TypeKeys", keys, delay, ensureFocus);
    }

	/**
	 * The typePasswordKeys overloads take the same arguments as typeKeys but use their own name,
	 * "TypePasswordKeys".
	 */
	public void typePasswordKeys(String keys) {
        invoke("TypePasswordKeys", keys);
    }

	public void typePasswordKeys(String keys, int delay) {
        invoke("TypePasswordKeys", keys, delay);
    }

	public void typePasswordKeys(String keys, int delay, boolean ensureFocus) {
        invoke("TypePasswordKeys", keys, delay, ensureFocus);
    }

    public boolean isEnabled() {
        // Unboxing the Boolean property value throws NullPointerException if the property is null.
        return (Boolean)getProperty("IsEnabled");
    }

    public String getToolTip() {
        // A null property value is returned as null, because the cast does not unbox it.
        return (String)getProperty("ToolTip");
    }

}

package com.borland.silktest.jtf.common;

/**
 * Defines the constants for common options.
 *
 */
public class CommonOptions {

	/**
	 * Specifies the synchronization timeout.
	 */
	public static final String OPT_SYNC_TIMEOUT = "OPT_SYNC_TIMEOUT";

	/**
	 * It allows to set the timeout used while waiting for the application to be ready.
	 */
	public static final String OPT_APPREADY_TIMEOUT = "OPT_APPREADY_TIMEOUT";

	/**
	 * It allows to set the mode used for replaying.
	 */
	public static final String OPT_REPLAY_MODE = "OPT_REPLAY_MODE";

	/**
	 * Allows controlling how automatically found and connected objects should try to find their definition.
	 */
	public static final String OPT_ENSURE_ACTIVE_OBJDEF = "OPT_ENSURE_ACTIVE_OBJDEF";

	/**
	 * Specifies the delay between keyboard inputs.
	 */
	public static final String OPT_KEYBOARD_INPUT_DELAY = "OPT_KEYBOARD_INPUT_DELAY";

	/**
	 * Specifies the delay between mouse inputs.
	 */
	public static final String OPT_MOUSE_INPUT_DELAY = "OPT_MOUSE_INPUT_DELAY";

	/**
	 * Constant for option that allows the user to specify the wait time after replaying a complete test.
	 */
	public static final String OPT_POST_REPLAY_DELAY = "OPT_POST_REPLAY_DELAY";

	/**
	 * Defines the timeout after which an application is considered to be hanging.
	 */
	public static final String OPT_HANG_APP_TIME_OUT = "OPT_HANG_APP_TIME_OUT";

	/**
	 * Constant for option that allows the users to specify whether bitmap captures should
	 * allow all pixels of the bitmap or only a tolerance of pixels.
	 */
	public static final String OPT_BITMAP_PIXEL_TOLERANCE = "OPT_BITMAP_PIXEL_TOLERANCE";

	/**
	 * Constant for option that allows the user to specify the length of time to
	 * poll for a matching bitmap. Expects integer value.
	 */
	public static final String OPT_BITMAP_MATCH_TIMEOUT = "OPT_BITMAP_MATCH_TIMEOUT";

	/**
	 * Constant for option that specifies the bitmap match count.
	 */
	public static final String OPT_BITMAP_MATCH_COUNT = "OPT_BITMAP_MATCH_COUNT";

	/**
	 * Constant for option that allows the user to specify the time interval in
	 * milliseconds to wait between attempts to match a bitmap. Expects integer
	 * value.
	 */
	public static final String OPT_BITMAP_MATCH_INTERVAL = "OPT_BITMAP_MATCH_INTERVAL";

	/**
	 * Constant for option that allows the user to specify the length of time to
	 * poll for the client application window to close. Expects integer value.
	 */
	public static final String OPT_CLOSE_WINDOW_TIMEOUT = "OPT_CLOSE_WINDOW_TIMEOUT";

	/**
	 * Constant for option that allows the user to specify the time interval in
	 * milliseconds to wait between attempts to close a window. Expects integer
	 * value.
	 */
	public static final String OPT_CLOSE_WINDOW_POLL_INTERVAL = "OPT_CLOSE_WINDOW_POLL_INTERVAL";

	/**
	 * Constant for option that allows the user to set or view the time to wait
	 * for GuiObjects to become enabled. Expects integer value.
	 */
	public static final String OPT_OBJECT_ENABLED_TIMEOUT = "OPT_OBJECT_ENABLED_TIMEOUT";

	/**
	 * Constant for the option that specifies the menus used to close a window.
	 */
	public static final String OPT_CLOSE_WINDOW_MENUS = "OPT_CLOSE_WINDOW_MENUS";

	/**
	 * Constant for the option that specifies the buttons used to close a window.
	 */
	public static final String OPT_CLOSE_WINDOW_BUTTONS = "OPT_CLOSE_WINDOW_BUTTONS";

	/**
	 * Constant for the option that specifies the keys used to close a dialog.
	 */
	public static final String OPT_CLOSE_DIALOG_KEYS = "OPT_CLOSE_DIALOG_KEYS";

	/**
	 * Constant for the option that specifies the buttons used to confirm closing a window.
	 */
	public static final String OPT_CLOSE_CONFIRM_BUTTONS = "OPT_CLOSE_CONFIRM_BUTTONS";

	/**
	 * Constant for the option that allows users to decide whether to forcefully terminate hanging applications.
	 */
	public static final String OPT_KILL_HANGING_APPS = "OPT_KILL_HANGING_APPS";

	/**
	 * Defines how long the driver should wait to resolve the object definition
	 * of an object that was currently not found
	 */
	public static final String OPT_WAIT_RESOLVE_OBJDEF = "OPT_WAIT_RESOLVE_OBJDEF";

	/**
	 * Evaluation whether an ObjectDef match is still valid as well as finding a completely new ObjectDef match is
	 * retried several times before proceeding to Locator matching.
	 * After timeout is reached, locator match is performed and used for the rest of command's execution.
	 * <p>
	 * Too low values make locator matching start too early, too high values make adjusting to a changed
	 * application layout take too long.
	 */
	public static final String OPT_WAIT_RESOLVE_OBJDEF_RETRY = "OPT_WAIT_RESOLVE_OBJDEF_RETRY";

	/**
	 * OPT_TRANSPARENT_CLASSES for PowerBuilder
	 * The OPT_TRANSPARENT_CLASSES setting enables Silk Test to identify types
	 * of GuiObjects when a test script specifies a wrapper class instead of specific control classes.
	 */
	public static final String OPT_TRANSPARENT_CLASSES = "OPT_TRANSPARENT_CLASSES";

	/**
	 * OPT_RUMBA_EXCLUDE_OBJECTS parameter specifies objects that must not be recognized by name mapping.
	 * This option is for the mainframe technology.
	 */
	public static final String OPT_RUMBA_EXCLUDE_OBJECTS = "OPT_RUMBA_EXCLUDE_OBJECTS";

	/**
	 * OPT_REMOVE_FOCUS_ON_CAPTURE_TEXT defines if Silktest should remove focus from a web element after capture text
	 */
	public static final String OPT_REMOVE_FOCUS_ON_CAPTURE_TEXT = "OPT_REMOVE_FOCUS_ON_CAPTURE_TEXT";

	/**
	 * Highlight the replayed object during playback.
	 */
	public static final String OPT_REPLAY_HIGHLIGHT = "OPT_REPLAY_HIGHLIGHT";

	/**
	 * OPT_COMPATIBILITY option defines which version of silk framework to use.
	 */
	public static final String OPT_COMPATIBILITY = "OPT_COMPATIBILITY";
	
	/**
	 * MATCH_ITEM_CASE option used to select if the case of the item matters for a match.
	 */	
	public static final String OPT_MATCH_ITEM_CASE = "OPT_MATCH_ITEM_CASE";
	
	/**
	 * Enables accessibility support.
	 */
	public static final String OPT_ENABLE_ACCESSIBILITY = "OPT_ENABLE_ACCESSIBILITY";
	
	/**
	 * The option allows to specify which WPF items are prefilled.<br/>
	 * For example, '{Value}'.<br>
	 * Note that the attributes have to be enclosed in curly braces and separated from
	 * each other with commas.
	 */
	public static final String OPT_WPF_PREFILL_ITEMS = "OPT_WPF_PREFILL_ITEMS";
	
	/**
	 * The option allows to specify custom WPF classes.<br/>
	 * For example, '{full.class.name:Item}'.<br>
	 * Note that the entries have to be enclosed in curly braces and separated from
	 * each other with commas.
	 */
	public static final String OPT_WPF_CUSTOM_CLASSES = "OPT_WPF_CUSTOM_CLASSES";

	/**
	 * Specifies the xBrowser synchronization timeout.<br/>
	 * Valid value is a positive integer value which specifies milliseconds.
	 */
	public static final String OPT_XBROWSER_SYNC_TIMEOUT = "OPT_XBROWSER_SYNC_TIMEOUT";

	/**
	 * Specifies the xBrowser synchronization mode.<br/>
	 */
	public static final String OPT_XBROWSER_SYNC_MODE = "OPT_XBROWSER_SYNC_MODE";

	/**
	 * You can specify the list of URLs to be excluded from synchronization with this option.
	 */
	public static final String OPT_XBROWSER_SYNC_EXCLUDE_URLS = "OPT_XBROWSER_SYNC_EXCLUDE_URLS";
	
	/**
	 * The time interval after which XBrowser checks if no actions are pending and the window has loaded.
	 * Possible values in milliseconds.
	 */
	public static final String OPT_XBROWSER_TIMER_SYNC_MODE = "OPT_XBROWSER_TIMER_SYNC_MODE";
	
	/**
	 * To find hidden elements of web application option must be set to true.
	 */
	public static final String OPT_XBROWSER_FIND_HIDDEN_INPUT_FIELDS = "OPT_XBROWSER_FIND_HIDDEN_INPUT_FIELDS"; 
	
    /**
     * OPT_LOCATOR_ATTRIBUTES_CASE_SENSITIVE option used to select if the case of the locator attributes matters when comparing with mapped attributes of objects.
     */
    public static final String OPT_LOCATOR_ATTRIBUTES_CASE_SENSITIVE = "OPT_LOCATOR_ATTRIBUTES_CASE_SENSITIVE";
    
    /**
     * <p>To map visible children of hidden parent, option must be set to true.
     */
    public static final String OPT_XBROWSER_FIND_VISIBLE_CHILDREN_OF_HIDDEN_PARENTS = "OPT_XBROWSER_FIND_VISIBLE_CHILDREN_OF_HIDDEN_PARENTS"; 

	/**
	 * Option to enable smart click position for X-Browser tests, which avoids clicking at the center of
	 * an object's bounding rectangle while the object is not visible within browser window bounds.
	 */
	public static final String OPT_XBROWSER_ENABLE_SMART_CLICK_POSITION = "OPT_XBROWSER_ENABLE_SMART_CLICK_POSITION";

	/**
	 * Private so this class cannot be instantiated; it only holds the option name constants.
	 */
	private CommonOptions() {
	}
}

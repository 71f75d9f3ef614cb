/*
 * Reads the Windows base-state settings file named by the first argument, applies the
 * configuration, completes and prints each application's patterns, then drives one WPF control
 * through the test agent by the handle in the second argument. An invalid settings file ends the
 * run with its message and exit status 1.
 */
package example;

import com.borland.silktest.jtf.Desktop;
import com.borland.silktest.jtf.common.JtfObjectHandle;
import com.borland.silktest.jtf.common.types.ModifierKey;
import com.borland.silktest.jtf.common.types.Point;
import com.borland.silktest.jtf.internal.BaseStateUtil;
import com.borland.silktest.recorder.project.ProjectContext;
import com.borland.silktest.recorder.project.RecorderApplicationConfiguration;
import com.borland.silktest.recorder.project.RecorderBaseStateType;
import com.norberen.silktest.jtf.wpf.WPFBase;

import java.io.File;

/**
 * A short test script: reads a settings file with a Windows base state, then drives the WPF control
 * with the given handle through the test agent.
 * <p>
 * Start: {@code java -cp target/classes example.TestScriptExample <settings file> <control handle>}
 */
public class TestScriptExample {

	public static void main(String[] args) {
		ProjectContext project;
		try {
			project = BaseStateUtil.readProjectContextAndValidateBaseStateInfo(
					BaseStateUtil.getFileProjectContextSource(new File(args[0])), RecorderBaseStateType.Windows);
		} catch (IllegalArgumentException e) {
			System.err.println(e.getMessage());
			System.exit(1);
			// System.exit never returns, but the compiler needs this return to know that project
			// is assigned after the catch.
			return;
		}
		BaseStateUtil.applyConfiguration(project);
		for (RecorderApplicationConfiguration appConfig : project.getApplicationConfigurations()) {
			// Fills an empty module or command-line pattern from the base state before it is
			// printed; given patterns stay as they are.
			BaseStateUtil.completeExecutablePatternAndCommandLinePattern(appConfig);
			System.out.println("Application: module " + appConfig.getModuleNamePattern() + ", command line " + appConfig.getCommandLinePattern());
		}
		System.out.println("Options: " + project.getOptions());

		// args[1] must be a decimal integer id; each action below becomes one request on this new
		// Desktop's connection.
		WPFBase control = new WPFBase(new JtfObjectHandle(Integer.parseInt(args[1])), new Desktop()) {
		};
		control.setFocus();
		control.typeKeys("Hello");
		control.click(1, new Point(10, 5), ModifierKey.CTRL);
		control.openContextMenuSelect("Edit/Copy");
		System.out.println("focused: " + control.isFocused());
		System.out.println("enabled: " + control.isEnabled());
		System.out.println("tool tip: " + control.getToolTip());
	}
}

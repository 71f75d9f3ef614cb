/*
 * Checks BaseStateUtil with temporary settings files written line by line. A valid file must load
 * into options, base state and configurations, and each kind of invalid file must be rejected with
 * its exact IllegalArgumentException message. Further tests cover default options from the class
 * path, the configuration named by silktest.configurationName, pattern completion and the small
 * conversion helpers.
 */
package com.borland.silktest.jtf.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.borland.silktest.jtf.common.TechDomain;
import com.borland.silktest.recorder.project.ProjectContext;
import com.borland.silktest.recorder.project.RecorderApplicationConfiguration;
import com.borland.silktest.recorder.project.RecorderBaseStateInfo;
import com.borland.silktest.recorder.project.RecorderBaseStateType;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BaseStateUtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Clears silktest.configurationName after each test so that a value set in one test does not
	 * reach applyConfiguration in a later one.
	 */
	@After
	public void clearConfigurationName() {
		System.clearProperty("silktest.configurationName");
	}

	private File settings(String... lines) throws IOException {
		File file = folder.newFile();
		// ISO-8859-1 is the charset Properties.load uses for a byte stream, so each string arrives
		// as exactly one settings line.
		Files.write(file.toPath(), Arrays.asList(lines), StandardCharsets.ISO_8859_1);
		return file;
	}

	private ProjectContext read(File file, RecorderBaseStateType type) {
		return BaseStateUtil.readProjectContextAndValidateBaseStateInfo(BaseStateUtil.getFileProjectContextSource(file), type);
	}

	private void assertRejected(File file, RecorderBaseStateType type, String message) {
		try {
			read(file, type);
			// fail throws AssertionError, which the catch below does not take, so a file that is
			// accepted fails the test.
			fail("accepted " + file);
		} catch (IllegalArgumentException e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void readsAValidSettingsFile() throws IOException {
		// appConfig.1 has an empty module pattern and appConfig.2 only a command line; both count,
		// so the project ends up with two configurations.
		ProjectContext project = read(settings("option.OPT_SYNC_TIMEOUT=3000", "baseState.type=Browser",
				"baseState.executable=/usr/bin/firefox", "baseState.commandLineArguments=-new-window",
				"appConfig.1.moduleNamePattern=", "appConfig.2.commandLinePattern=-private"), RecorderBaseStateType.Browser);

		assertEquals("3000", project.getOptions().get("OPT_SYNC_TIMEOUT"));
		RecorderBaseStateInfo baseState = project.getBaseStateInfo();
		assertEquals("/usr/bin/firefox", baseState.getExecutable());
		assertEquals("-new-window", baseState.getCommandLineArguments());
		assertEquals(2, project.getApplicationConfigurations().size());
		// Configurations share the project's base state object itself, not an equal copy.
		assertSame(baseState, project.getApplicationConfigurations().get(1).getBaseStateInfo());
		assertEquals("-private", project.getApplicationConfigurations().get(1).getCommandLinePattern());
	}

	@Test
	public void rejectsEachKindOfWrongSettingsFile() throws IOException {
		// The folder never creates this file, so the does-not-exist message is expected.
		File missing = new File(folder.getRoot(), "missing.settings");
		assertRejected(missing, RecorderBaseStateType.Windows, "The settings file '" + missing.getPath() + "' does not exist.");

		// A base state with no appConfig keys yields an empty configuration list.
		File noAppConfig = settings("baseState.type=Windows");
		assertRejected(noAppConfig, RecorderBaseStateType.Windows,
				"The settings file '" + noAppConfig.getPath() + "' holds no application configuration.");

		File noBaseState = settings("appConfig.1.moduleNamePattern=*/app");
		assertRejected(noBaseState, RecorderBaseStateType.Windows,
				"The settings file '" + noBaseState.getPath() + "' holds no base state information.");

		// The message names the classes: the Browser type asked for appears as BrowserBaseState
		// and the Mobile type found appears as MobileBaseState.
		File mobile = settings("baseState.type=Mobile", "appConfig.1.moduleNamePattern=*/app");
		assertRejected(mobile, RecorderBaseStateType.Browser,
				"The settings file '" + mobile.getPath() + "' cannot be used for a BrowserBaseState: it describes a MobileBaseState.");
	}

	@Test
	public void readsDefaultOptionsFromTheClassPath() {
		// Needs a class-path resource that gives exactly these two options.
		Map<String, Object> options = BaseStateUtil.getOptionsFromSilk4JSettingsFile();

		assertEquals("5000", options.get("OPT_SYNC_TIMEOUT"));
		assertEquals("1", options.get("OPT_REPLAY_MODE"));
		assertEquals(2, options.size());
	}

	@Test
	public void appliesTheConfigurationNamedByTheSystemProperty() throws IOException {
		ProjectContext project = read(settings("baseState.type=Browser", "baseState.connectionString=old",
				"appConfig.1.moduleNamePattern=*/firefox"), RecorderBaseStateType.Browser);

		// A name without ';' sets only the browser type; the earlier connection string stays
		// because a null one is not applied.
		System.setProperty("silktest.configurationName", "Chrome");
		BaseStateUtil.applyConfiguration(project);
		assertEquals("Chrome", project.getBaseStateInfo().getBrowserType());
		assertEquals("old", project.getBaseStateInfo().getConnectionString());

		System.setProperty("silktest.configurationName", "Edge;http://localhost:9222;x");
		BaseStateUtil.applyConfiguration(project);
		assertEquals("Edge", project.getBaseStateInfo().getBrowserType());
		assertEquals("http://localhost:9222;x", project.getBaseStateInfo().getConnectionString());
	}

	@Test
	public void completesOnlyEmptyPatterns() {
		RecorderBaseStateInfo baseState = new RecorderBaseStateInfo(RecorderBaseStateType.Windows, "C:\\apps\\calc.exe", "/quiet");
		// The empty module pattern and the null command line are both filled from the base state:
		// C:\apps\calc.exe gives "*" plus File.separator plus "calc.exe", and /quiet is copied.
		RecorderApplicationConfiguration empty = new RecorderApplicationConfiguration(baseState, "", null);
		RecorderApplicationConfiguration given = new RecorderApplicationConfiguration(baseState, "*calc*", "/loud");

		BaseStateUtil.completeExecutablePatternAndCommandLinePattern(empty);
		BaseStateUtil.completeExecutablePatternAndCommandLinePattern(given);

		assertEquals("*" + File.separator + "calc.exe", empty.getModuleNamePattern());
		assertEquals("/quiet", empty.getCommandLinePattern());
		assertEquals("*calc*", given.getModuleNamePattern());
		assertEquals("/loud", given.getCommandLinePattern());
	}

	@Test
	public void helpersConvertTheirValues() {
		assertEquals("", BaseStateUtil.createExecutablePatternFromExecutable(null));
		// Only the name after the last separator is kept, prefixed by "*" and the platform
		// separator; null gives "".
		assertEquals("*" + File.separator + "app", BaseStateUtil.createExecutablePatternFromExecutable("/opt/bin/app"));
		// The duplicate Web appears once, and the order of first appearance is kept.
		assertEquals(Arrays.asList("Web", "Wpf"), Arrays.asList(BaseStateUtil.convertTechDomains(new TechDomain[] {
				new TechDomain("Web"), new TechDomain("Wpf"), new TechDomain("Web") }).toArray()));
		// Only the empty string becomes null; a blank string passes through.
		assertNull(BaseStateUtil.getConnectionStringOrNullIfEmpty(""));
		assertEquals(" ", BaseStateUtil.getConnectionStringOrNullIfEmpty(" "));
	}
}

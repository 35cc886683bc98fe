package com.fenletro.cloud;

import static org.junit.Assert.*;

import org.apache.felix.framework.FrameworkFactory;
import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.launch.Framework;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

/** SimpleBundle run as the activator of a bundle in an OSGi framework (Felix): start and stop print the bundle id. */
public class SimpleBundleTest {
	@Test
	public void frameworkStartsAndStopsTheBundleWhichPrintsItsId() throws Exception {
		File jar = File.createTempFile("simple-bundle", ".jar");
		Manifest manifest = new Manifest();
		Attributes main = manifest.getMainAttributes();
		main.put(Attributes.Name.MANIFEST_VERSION, "1.0");
		main.putValue("Bundle-ManifestVersion", "2");
		main.putValue("Bundle-SymbolicName", "com.fenletro.cloud.simple");
		main.putValue("Bundle-Activator", SimpleBundle.class.getName());
		main.putValue("Import-Package", "org.osgi.framework");
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest);
				InputStream in = SimpleBundle.class.getResourceAsStream("SimpleBundle.class")) {
			out.putNextEntry(new JarEntry("com/fenletro/cloud/SimpleBundle.class"));
			out.write(in.readAllBytes());
		}
		Map<String, String> config = new HashMap<>();
		config.put("org.osgi.framework.storage", Files.createTempDirectory("felix").toString());
		config.put("org.osgi.framework.storage.clean", "onFirstInit");
		config.put("felix.service.urlhandlers", "false"); // leave java.net.URL alone for the other tests in this JVM
		Framework framework = new FrameworkFactory().newFramework(config);
		framework.start();
		PrintStream err = System.err;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setErr(new PrintStream(printed, true, "UTF-8"));
		Bundle bundle;
		try {
			bundle = framework.getBundleContext().installBundle(jar.toURI().toString());
			bundle.start();
			bundle.stop();
		} finally {
			System.setErr(err);
			framework.stop();
			framework.waitForStop(5000);
		}
		String[] lines = printed.toString("UTF-8").trim().split("\n");
		assertEquals(2, lines.length);
		assertTrue(bundle.getBundleId() > 0);
		for (String line : lines) assertTrue(line.trim().endsWith(String.valueOf(bundle.getBundleId())));
	}
}

/*
 * Indexes the class files found under given packages by parsing their headers directly, without
 * loading any class. scan walks each directory or jar root of each package and feeds every class
 * file to add, which reads the constant pool, access flags, class name, superclass and interfaces
 * into an Info keyed by class name. subtypesOf answers assignability questions from these records
 * alone.
 */
package com.syratec.service;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The classes of some packages as their class files tell them, read without loading them: name,
 * supertypes and whether the VccService annotation stands on them. The VccServiceManager finds the
 * services with it, and the implementations of the types that the services inject.
 */
final class ClassIndex {

	/**
	 * A class counts as annotated when any string of its constant pool equals this descriptor
	 * exactly.
	 */
	private static final String VCC_SERVICE_DESCRIPTOR = "Lcom/syratec/service/annotations/VccService;";
	private static final int ACC_INTERFACE = 0x0200;
	private static final int ACC_ABSTRACT = 0x0400;

	/**
	 * One scanned class with dotted names; superName is null when the class file names no
	 * superclass.
	 */
	static final class Info {
		final String name;
		final String superName;
		final String[] interfaces;
		final boolean vccService;
		final boolean concrete;

		Info(String name, String superName, String[] interfaces, boolean vccService, boolean concrete) {
			this.name = name;
			this.superName = superName;
			this.interfaces = interfaces;
			this.vccService = vccService;
			this.concrete = concrete;
		}
	}

	/**
	 * Keyed by dotted class name in scan order; the first class file read for a name is kept,
	 * later ones are ignored.
	 */
	private final Map<String, Info> classes = new LinkedHashMap<>();

	private ClassIndex() {
	}

	/** Reads every class file of the packages (and their sub-packages) that the loader sees. */
	static ClassIndex scan(ClassLoader loader, String... packages) throws IOException {
		ClassIndex index = new ClassIndex();
		for (String pkg : packages) {
			String path = pkg.replace('.', '/');
			// A package can have several roots, such as a directory and a jar; each is scanned,
			// and roots with other protocols are skipped.
			Enumeration<URL> roots = loader.getResources(path);
			while (roots.hasMoreElements()) {
				URL root = roots.nextElement();
				if ("file".equals(root.getProtocol())) {
					index.scanDirectory(root);
				} else if ("jar".equals(root.getProtocol())) {
					// The prefix ends with '/' so that package com/a does not also take the
					// entries of com/ab.
					index.scanJar(root, path + '/');
				}
			}
		}
		return index;
	}

	private void scanDirectory(URL root) throws IOException {
		Path dir;
		try {
			dir = Paths.get(root.toURI());
		} catch (URISyntaxException e) {
			throw new IOException(e);
		}
		List<Path> files;
		try (Stream<Path> walk = Files.walk(dir)) {
			// Sorted so that the order of add calls, and so which file wins for a duplicate name,
			// does not depend on the walk order.
			files = walk.filter(p -> p.toString().endsWith(".class")).sorted().collect(Collectors.toList());
		}
		for (Path file : files) {
			try (InputStream in = Files.newInputStream(file)) {
				add(in);
			}
		}
	}

	private void scanJar(URL root, String prefix) throws IOException {
		JarURLConnection connection = (JarURLConnection) root.openConnection();
		// Gives this scan a JarFile outside the connection cache, so closing it in the try below
		// closes no shared jar.
		connection.setUseCaches(false);
		try (JarFile jar = connection.getJarFile()) {
			Enumeration<JarEntry> entries = jar.entries();
			while (entries.hasMoreElements()) {
				JarEntry entry = entries.nextElement();
				if (entry.getName().startsWith(prefix) && entry.getName().endsWith(".class")) {
					try (InputStream in = jar.getInputStream(entry)) {
						add(in);
					}
				}
			}
		}
	}

	private void add(InputStream stream) throws IOException {
		DataInputStream in = new DataInputStream(new BufferedInputStream(stream));
		// A stream without the class file magic number is skipped rather than failing the scan.
		if (in.readInt() != 0xCAFEBABE) {
			return;
		}
		in.readUnsignedShort();
		in.readUnsignedShort();
		int count = in.readUnsignedShort();
		// Only UTF-8 strings (tag 1) and class entries (tag 7, holding the index of their name
		// string) are kept; other entries are read past by their fixed size so the stream stays
		// aligned.
		String[] utf8 = new String[count];
		int[] classRefs = new int[count];
		boolean annotated = false;
		for (int i = 1; i < count; i++) {
			int tag = in.readUnsignedByte();
			switch (tag) {
			case 1:
				utf8[i] = in.readUTF();
				annotated |= VCC_SERVICE_DESCRIPTOR.equals(utf8[i]);
				break;
			case 7:
				classRefs[i] = in.readUnsignedShort();
				break;
			case 8: case 16: case 19: case 20:
				in.readUnsignedShort();
				break;
			case 15:
				in.readUnsignedByte();
				in.readUnsignedShort();
				break;
			case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18:
				in.readInt();
				break;
			case 5: case 6:
				in.readLong();
				// Long and double entries take two pool slots, so the next index is skipped.
				i++;
				break;
			default:
				// With an unknown tag the entry size is unknown, so the whole scan fails.
				throw new IOException("Unknown constant pool tag " + tag);
			}
		}
		int access = in.readUnsignedShort();
		String name = className(utf8, classRefs, in.readUnsignedShort());
		String superName = className(utf8, classRefs, in.readUnsignedShort());
		String[] interfaces = new String[in.readUnsignedShort()];
		for (int i = 0; i < interfaces.length; i++) {
			interfaces[i] = className(utf8, classRefs, in.readUnsignedShort());
		}
		// These class files declare no type; they are read up to the name and dropped.
		if (name.endsWith("module-info") || name.endsWith("package-info")) {
			return;
		}
		classes.putIfAbsent(name, new Info(name, superName, interfaces, annotated,
				(access & (ACC_INTERFACE | ACC_ABSTRACT)) == 0));
	}

	private static String className(String[] utf8, int[] classRefs, int index) {
		// Index 0 stands for no class, as for the superclass of java.lang.Object, and gives null.
		return index == 0 ? null : utf8[classRefs[index]].replace('/', '.');
	}

	Collection<Info> all() {
		return classes.values();
	}

	Info get(String name) {
		return classes.get(name);
	}

	/** @return the names of the classes of the index that are the type or extend or implement it */
	Set<String> subtypesOf(String type) {
		Set<String> result = new HashSet<>();
		for (Info info : classes.values()) {
			Deque<String> todo = new ArrayDeque<>();
			Set<String> seen = new HashSet<>();
			todo.add(info.name);
			while (!todo.isEmpty()) {
				String n = todo.poll();
				if (n.equals(type)) {
					result.add(info.name);
					break;
				}
				Info i = classes.get(n);
				if (i != null && seen.add(n)) {
					if (i.superName != null) {
						todo.add(i.superName);
					}
					for (String s : i.interfaces) {
						todo.add(s);
					}
				}
			}
		}
		return result;
	}
}

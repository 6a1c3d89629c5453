package com.syratec.sm;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Makes a state machine class from an XML description (see {@link SMDefinition} for the format).
 * <p>
 * The class is a subclass of {@link SM} named {@code <prefix><machine name>}, defined in a class
 * loader of its own under the handler's class loader; the loader carries the description, which
 * every instance reads. The handler methods named in the description are looked up on the
 * handler class here, so a missing or renamed method fails the generation, not a later event.
 */
public final class SMGenerator {

	private SMGenerator() {
	}

	/**
	 * @param classNamePrefix prefix of the class name, e.g. {@code "com.acme.Processor$"}
	 * @param handlerClass the class whose methods the machine calls
	 * @param stateMachineUri where the XML description is, e.g. a {@code file:} or {@code jar:} URI
	 */
	public static Class<SM> generate(String classNamePrefix, Class<?> handlerClass, String stateMachineUri) throws Exception {
		SMDefinition definition = SMDefinition.read(stateMachineUri, handlerClass);
		// Characters not allowed in a class name become '_', e.g. "csi-sm.v2" gives "csi_sm_v2"; a
		// '.' would otherwise start a package.
		return define(classNamePrefix + definition.name.replaceAll("[^A-Za-z0-9_$]", "_"), definition);
	}

	@SuppressWarnings("unchecked")
	static Class<SM> define(String className, SMDefinition definition) {
		// Null means the bootstrap loader; SM's loader is used instead, since the generated class
		// resolves SM through its parent.
		ClassLoader parent = definition.handlerClass.getClassLoader();
		if (parent == null)
			parent = SM.class.getClassLoader();
		// One loader per class: the class finds its description through its own loader, and the
		// same name can be generated again without a duplicate definition in one loader.
		SMClassLoader loader = new SMClassLoader(parent, definition);
		// Class files write names with '/' instead of '.'.
		byte[] bytes = subclassBytes(className.replace('.', '/'), SM.class.getName().replace('.', '/'));
		return (Class<SM>) loader.define(className, bytes);
	}

	/** Holds the description for the one class it defines. */
	static final class SMClassLoader extends ClassLoader {
		final SMDefinition definition;

		SMClassLoader(ClassLoader parent, SMDefinition definition) {
			super(parent);
			this.definition = definition;
		}

		Class<?> define(String name, byte[] bytes) {
			return defineClass(name, bytes, 0, bytes.length);
		}
	}

	/**
	 * The class file of {@code public class <name> extends <superName> { public <name>() { super(); } }}.
	 */
	static byte[] subclassBytes(String internalName, String superInternalName) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream(256);
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(0xCAFEBABE);
			out.writeShort(0); // minor
			out.writeShort(52); // Java 8
			// constant pool
			out.writeShort(10); // count = entries + 1
			utf8(out, internalName); // 1
			out.writeByte(7); out.writeShort(1); // 2 Class this
			utf8(out, superInternalName); // 3
			out.writeByte(7); out.writeShort(3); // 4 Class super
			utf8(out, "<init>"); // 5
			utf8(out, "()V"); // 6
			out.writeByte(12); out.writeShort(5); out.writeShort(6); // 7 NameAndType
			out.writeByte(10); out.writeShort(4); out.writeShort(7); // 8 Methodref super.<init>
			utf8(out, "Code"); // 9
			// ACC_PUBLIC | ACC_SUPER.
			out.writeShort(0x0021); // public super
			out.writeShort(2); // this
			out.writeShort(4); // super
			out.writeShort(0); // interfaces
			out.writeShort(0); // fields
			out.writeShort(1); // methods
			out.writeShort(0x0001); // public
			out.writeShort(5); // <init>
			out.writeShort(6); // ()V
			out.writeShort(1); // attributes
			out.writeShort(9); // Code
			byte[] code = {0x2A, (byte) 0xB7, 0x00, 0x08, (byte) 0xB1}; // aload_0; invokespecial #8; return
			// Code attribute length without its 6-byte header: max stack, max locals, code length,
			// code, exception table length, attribute count; 17 bytes here.
			out.writeInt(2 + 2 + 4 + code.length + 2 + 2);
			// One stack slot for the pushed reference; one local, this.
			out.writeShort(1); // max stack
			out.writeShort(1); // max locals
			out.writeInt(code.length);
			out.write(code);
			out.writeShort(0); // exception table
			out.writeShort(0); // code attributes
			out.writeShort(0); // class attributes
			out.flush();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void utf8(DataOutputStream out, String s) throws IOException {
		out.writeByte(1);
		// writeUTF writes a 2-byte length and modified UTF-8, the layout of a class file's Utf8
		// entry.
		out.writeUTF(s);
	}
}

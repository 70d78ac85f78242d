/*
 * Rewrites compiled classes in place so that each class with one of the entry-point annotations
 * extends its generated Hilt_ class. main collects the .class files under app/taltavan, then makes
 * a quick annotation-only pass over each one with isEntryPoint. A class that qualifies is streamed
 * through Rewriter into a ClassWriter. Rewriter changes the superclass name, the generic signature
 * (through replaceSuperSignature) and the invokespecial owners. A class whose Hilt_ file is absent
 * is left alone, and so is one that already extends it, so a second run changes nothing.
 */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * The bytecode step of Hilt's Gradle plugin, for this Maven build: each class annotated
 * {@code @AndroidEntryPoint} or {@code @HiltAndroidApp} gets the kapt-generated {@code Hilt_X} as its
 * superclass (generic signature too), and its {@code invokespecial} calls on the old superclass go to
 * {@code Hilt_X}. Run as {@code java -cp <asm jar> build/HiltTransform.java target/classes}.
 */
public class HiltTransform {
    /**
     * These are type descriptors in the form that ASM hands to visitAnnotation: internal names
     * with slashes, wrapped in L and ;.
     */
    private static final List<String> ENTRY_POINTS = List.of(
            "Ldagger/hilt/android/AndroidEntryPoint;", "Ldagger/hilt/android/HiltAndroidApp;");

    public static void main(String[] args) throws IOException {
        Path classes = Path.of(args[0]);
        List<Path> files;
        // The walk is collected into a list so that try-with-resources closes the directory stream
        // before any file is rewritten.
        try (Stream<Path> walk = Files.walk(classes.resolve("app/taltavan"))) {
            files = walk.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList());
        }
        for (Path file : files) {
            byte[] bytes = Files.readAllBytes(file);
            ClassReader reader = new ClassReader(bytes);
            if (!isEntryPoint(reader)) {
                continue;
            }
            String name = reader.getClassName();
            String oldSuper = reader.getSuperName();
            // For example, app/taltavan/App needs app/taltavan/Hilt_App.class under the classes
            // root, and it is skipped if its superclass is already that name.
            if (Files.notExists(classes.resolve(hiltName(name) + ".class")) || oldSuper.equals(hiltName(name))) {
                continue;
            }
            // Flags 0 recompute neither frames nor max stack. The existing ones stay valid because
            // only class names change and no instruction's stack effect does.
            ClassWriter writer = new ClassWriter(reader, 0);
            reader.accept(new Rewriter(writer, oldSuper, hiltName(name)), 0);
            Files.write(file, writer.toByteArray());
            System.out.println("Hilt: " + name + " extends " + hiltName(name));
        }
    }

    /**
     * Inserts Hilt_ after the last slash, so "app/taltavan/App" gives "app/taltavan/Hilt_App".
     * With no slash, lastIndexOf returns -1 and the result is "Hilt_App".
     */
    private static String hiltName(String className) {
        int slash = className.lastIndexOf('/');
        return className.substring(0, slash + 1) + "Hilt_" + className.substring(slash + 1);
    }

    /**
     * Only class-level annotations are checked, both visible and invisible, and returning null
     * skips their values. The one-element array lets the anonymous visitor set a result that main
     * can read.
     */
    private static boolean isEntryPoint(ClassReader reader) {
        boolean[] found = {false};
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                found[0] |= ENTRY_POINTS.contains(descriptor);
                return null;
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        return found[0];
    }

    /** Replaces the superclass part of a class signature: the first class type at depth 0. */
    private static String replaceSuperSignature(String signature, String newSuper) {
        // Skips the formal type parameters by depth counting up to their closing '>'. For example,
        // "<T:Ljava/lang/Object;>Lapp/Base;Lapp/I<TT;>;" gives start 22, which is just past the
        // '>'.
        int start = 0;
        if (signature.startsWith("<")) {
            int depth = 0;
            for (int i = 0; i < signature.length(); i++) {
                char c = signature.charAt(i);
                if (c == '<') depth++;
                if (c == '>' && --depth == 0) {
                    start = i + 1;
                    break;
                }
            }
        }
        // Semicolons nested inside <...> are ignored; the first one at depth 0 ends the
        // superclass. In the example, "Lapp/Base;" becomes "Lapp/Hilt_X;" and the interfaces that
        // follow are kept.
        int depth = 0;
        for (int i = start; i < signature.length(); i++) {
            char c = signature.charAt(i);
            if (c == '<') depth++;
            if (c == '>') depth--;
            if (c == ';' && depth == 0) {
                return signature.substring(0, start) + "L" + newSuper + ";" + signature.substring(i + 1);
            }
        }
        // A signature with no top-level ';' is returned unchanged.
        return signature;
    }

    private static final class Rewriter extends ClassVisitor {
        private final String oldSuper;
        private final String newSuper;

        Rewriter(ClassVisitor next, String oldSuper, String newSuper) {
            super(Opcodes.ASM9, next);
            this.oldSuper = oldSuper;
            this.newSuper = newSuper;
        }

        @Override
        public void visit(int version, int access, String name, String signature, String superName,
                String[] interfaces) {
            // A null signature means the class declares no generics, so only superName carries the
            // superclass.
            String newSignature = signature == null ? null : replaceSuperSignature(signature, newSuper);
            super.visit(version, access, name, newSignature, newSuper, interfaces);
        }

        @Override
        public MethodVisitor visitMethod(int access, String name, String descriptor, String signature,
                String[] exceptions) {
            return new MethodVisitor(Opcodes.ASM9, super.visitMethod(access, name, descriptor, signature, exceptions)) {
                @Override
                public void visitMethodInsn(int opcode, String owner, String methodName, String methodDescriptor,
                        boolean isInterface) {
                    // Only invokespecial calls owned by the old superclass are retargeted, meaning
                    // super constructor calls and super.method() calls. For example,
                    // android/app/Application.<init>()V becomes app/taltavan/Hilt_App.<init>()V,
                    // while virtual calls and other owners stay as they are.
                    String target = opcode == Opcodes.INVOKESPECIAL && owner.equals(oldSuper) ? newSuper : owner;
                    super.visitMethodInsn(opcode, target, methodName, methodDescriptor, isInterface);
                }
            };
        }
    }
}

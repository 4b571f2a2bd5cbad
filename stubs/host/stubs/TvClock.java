// Stand-in for the TV's wall clock: real time plus the hours that the host lets pass (pass()).
// As a Java agent (surefire's -javaagent, built into tv-clock.jar) it points the app's reads of the
// wall clock at it: System.currentTimeMillis() and Calendar.getInstance() in every class that the
// Robolectric sandbox loads outside the framework (the app, androidx.work, Joda-Time), whose own
// clock reads Robolectric already answers.
package stubs;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.Calendar;
import java.util.TimeZone;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

public class TvClock {
    private static volatile long offset;

    public static long currentTimeMillis() {
        return System.currentTimeMillis() + offset;
    }

    public static Calendar getInstance() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentTimeMillis());
        return calendar;
    }

    public static Calendar getInstance(TimeZone zone) {
        Calendar calendar = Calendar.getInstance(zone);
        calendar.setTimeInMillis(currentTimeMillis());
        return calendar;
    }

    /** Moves the wall clock on by millis. */
    public static void pass(long millis) {
        offset += millis;
    }

    public static void premain(String args, Instrumentation instrumentation) {
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (loader == null || !loader.getClass().getName().endsWith("SandboxClassLoader") || name == null
                        || name.matches("(stubs|org/robolectric|android|com/android|dalvik|libcore|org/junit)/.*")) {
                    return null;
                }
                String text = new String(bytes, StandardCharsets.ISO_8859_1);
                if (!text.contains("currentTimeMillis") && !text.contains("java/util/Calendar")) {
                    return null;
                }
                ClassReader reader = new ClassReader(bytes);
                ClassWriter writer = new ClassWriter(reader, 0);
                reader.accept(new ClassVisitor(Opcodes.ASM9, writer) {
                    @Override
                    public MethodVisitor visitMethod(int access, String method, String desc, String signature, String[] exceptions) {
                        return new MethodVisitor(Opcodes.ASM9, super.visitMethod(access, method, desc, signature, exceptions)) {
                            @Override
                            public void visitMethodInsn(int opcode, String owner, String called, String calledDesc, boolean itf) {
                                boolean clock = opcode == Opcodes.INVOKESTATIC
                                        && (owner.equals("java/lang/System") && called.equals("currentTimeMillis")
                                        || owner.equals("java/util/Calendar") && called.equals("getInstance")
                                        && (calledDesc.equals("()Ljava/util/Calendar;") || calledDesc.equals("(Ljava/util/TimeZone;)Ljava/util/Calendar;")));
                                super.visitMethodInsn(opcode, clock ? "stubs/TvClock" : owner, called, calledDesc, itf && !clock);
                            }
                        };
                    }
                }, 0);
                return writer.toByteArray();
            }
        });
    }
}

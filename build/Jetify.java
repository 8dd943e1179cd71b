// Points the support-library references in the classes of old libraries (material-dialogs 0.9.x,
// materialprogressbar, ShowcaseView, Glide 3) at the androidx classes the build has, as Android's jetifier
// does: it rewrites the class names in each class file's constant pool and leaves the rest as it is.
// Run (JDK 11+): java build/Jetify.java <classes dir> <package dir>...   e.g. com/afollestad
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Rewrites compiled classes in place. Each class file is read, its constant pool is copied entry
 * by entry with the text entries passed through map, and everything after the pool is copied byte
 * for byte.
 */
public class Jetify {

    /**
     * Pairs of (old, new) text applied in order with String.replace to every text constant. The
     * first entry is a package prefix, so it covers every class under it. The others are full
     * class names, but they also match longer names that begin with them. For example,
     * "android/support/v7/widget/RecyclerView$Adapter" becomes
     * "androidx/recyclerview/widget/RecyclerView$Adapter", and
     * "android/support/v4/app/FragmentActivity" becomes "androidx/fragment/app/FragmentActivity".
     */
    private static final String[][] MAP = {
            {"android/support/annotation/", "androidx/annotation/"},
            {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
            {"android/support/v7/widget/GridLayoutManager", "androidx/recyclerview/widget/GridLayoutManager"},
            {"android/support/v7/widget/LinearLayoutManager", "androidx/recyclerview/widget/LinearLayoutManager"},
            {"android/support/v7/widget/AppCompatEditText", "androidx/appcompat/widget/AppCompatEditText"},
            {"android/support/v7/widget/TintTypedArray", "androidx/appcompat/widget/TintTypedArray"},
            {"android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"},
            {"android/support/v4/content/res/ResourcesCompat", "androidx/core/content/res/ResourcesCompat"},
            {"android/support/v4/graphics/drawable/DrawableCompat", "androidx/core/graphics/drawable/DrawableCompat"},
            {"android/support/v4/graphics/ColorUtils", "androidx/core/graphics/ColorUtils"},
            {"android/support/v4/view/animation/PathInterpolatorCompat", "androidx/core/view/animation/PathInterpolatorCompat"},
            {"android/support/v4/util/SimpleArrayMap", "androidx/collection/SimpleArrayMap"},
            {"android/support/v4/app/Fragment", "androidx/fragment/app/Fragment"},
    };

    /**
     * args[0] is the classes root and each later argument is a directory relative to it. Arguments
     * that are not existing directories are skipped. Each directory is walked recursively.
     */
    public static void main(String[] args) throws IOException {
        Path root = Paths.get(args[0]);
        for (int i = 1; i < args.length; i++) {
            Path dir = root.resolve(args[i]);
            if (!Files.isDirectory(dir)) {
                continue;
            }
            List<Path> classes;
            // The walk stream is closed by try-with-resources. The paths are collected first, so
            // files are written only after the walk has finished.
            try (Stream<Path> files = Files.walk(dir)) {
                classes = files.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList());
            }
            for (Path p : classes) {
                byte[] in = Files.readAllBytes(p);
                byte[] out = rewrite(in);
                // A null result leaves the file untouched, so classes without support references
                // keep their bytes and timestamp.
                if (out != null) {
                    Files.write(p, out);
                }
            }
        }
    }

    /** Gives the rewritten class file, or null when it names no support class. */
    static byte[] rewrite(byte[] bytes) throws IOException {
        // Reads the class-file header in order: u4 magic, u2 minor version, u2 major version, then
        // u2 constant_pool_count.
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(bytes));
        // The extra 256 bytes is only an initial size, because rewritten names can be longer or
        // shorter than the originals.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(bytes.length + 256);
        DataOutputStream out = new DataOutputStream(buffer);
        out.writeInt(in.readInt());
        out.writeShort(in.readUnsignedShort());
        out.writeShort(in.readUnsignedShort());
        // The pool has count - 1 slots, numbered 1 to count - 1, so the loop starts at 1. The
        // count is written back unchanged because no entry is added or removed.
        int count = in.readUnsignedShort();
        out.writeShort(count);
        boolean changed = false;
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                // Tag 1 is a Utf8 entry. readUTF and writeUTF use the same u2-length modified
                // UTF-8 as the class file. Class names, descriptors such as
                // "Landroid/support/v4/app/Fragment;", and string literals all pass through map
                // here.
                case 1:
                    String s = in.readUTF();
                    String t = map(s);
                    changed |= !t.equals(s);
                    out.writeUTF(t);
                    break;
                // Class, String, MethodType, Module and Package entries each hold a single u2
                // index.
                case 7: case 8: case 16: case 19: case 20:
                    out.writeShort(in.readUnsignedShort());
                    break;
                // A MethodHandle holds a u1 reference kind followed by a u2 index.
                case 15:
                    out.writeByte(in.readUnsignedByte());
                    out.writeShort(in.readUnsignedShort());
                    break;
                // These tags hold four bytes: either an int or float value, or two u2 indexes
                // (field, method and interface refs, NameAndType, Dynamic, InvokeDynamic).
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18:
                    out.writeInt(in.readInt());
                    break;
                // Long and Double take 8 bytes and two pool slots. The i++ skips the unused second
                // slot; without it the loop would try to read one entry past the end of the pool.
                case 5: case 6:
                    out.writeLong(in.readLong());
                    i++;
                    break;
                // An unknown tag gives no way to know the entry's length, so the whole run stops
                // with this exception instead of writing a corrupt file.
                default:
                    throw new IOException("Unknown constant pool tag " + tag);
            }
        }
        if (!changed) {
            return null;
        }
        // Everything after the pool refers to pool entries only by index. Indexes stay the same
        // because the entry count is unchanged, so the remaining bytes are copied verbatim even if
        // the pool's byte length changed.
        byte[] rest = in.readAllBytes();
        out.write(rest);
        out.flush();
        return buffer.toByteArray();
    }

    /**
     * Text without "android/support/" is returned as the same object. Every replacement starts
     * with "androidx/", which never contains "android/support/", so a later pair cannot rewrite an
     * earlier result. Support names with no entry in MAP are left unchanged and do not mark the
     * class as changed.
     */
    static String map(String s) {
        if (!s.contains("android/support/")) {
            return s;
        }
        for (String[] m : MAP) {
            s = s.replace(m[0], m[1]);
        }
        return s;
    }
}

package app.adb;

import java.io.File;

import kotlin.jvm.functions.Function0;

/**
 * Lazily resolves the adb binary (kind 0), the adb home directory (kind 1)
 * or the adb temp directory (any other kind).
 */
public final class AdbFileFactory implements Function0 {
    public final int kind;
    public final SetupSession host;

    public AdbFileFactory(SetupSession setupSession, int kind) {
        this.kind = kind;
        this.host = setupSession;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        // Kind 0 is only resolved and never created; the other kinds call mkdirs on every
        // invocation, which does nothing when the directory already exists.
        switch (this.kind) {
            case 0:
                return new File(this.host.context.getApplicationInfo().nativeLibraryDir, "libadb_exec.so");
            case 1:
                File file2 = new File(this.host.context.getFilesDir(), "adb-home");
                file2.mkdirs();
                return file2;
            default:
                File file3 = new File(this.host.context.getCacheDir(), "adb-tmp");
                file3.mkdirs();
                return file3;
        }
    }
}

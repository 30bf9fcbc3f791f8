// Stand-in for com.google.android.gms.nearby.connection.Payload (play-services-nearby, not served):
// BYTES and FILE payloads (STREAM is not used by the app).
package com.google.android.gms.nearby.connection;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.InputStream;

import java.io.FileNotFoundException;
import java.util.UUID;

public final class Payload {
    private final long id;
    private final int type;
    private final byte[] bytes;
    private final File file;

    Payload(long id, int type, byte[] bytes, File file) {
        this.id = id;
        this.type = type;
        this.bytes = bytes;
        this.file = file;
    }

    /**
     * A null array is accepted here, and asBytes() then gives null; the library instead rejects
     * null bytes when the payload is made.
     */
    public static Payload fromBytes(byte[] bytes) {
        return new Payload(UUID.randomUUID().getMostSignificantBits(), Type.BYTES, bytes, null);
    }

    public static Payload fromFile(java.io.File javaFile) throws FileNotFoundException {
        if (!javaFile.isFile()) {
            throw new FileNotFoundException(javaFile.getPath());
        }
        return new Payload(UUID.randomUUID().getMostSignificantBits(), Type.FILE, null, new File(javaFile));
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public byte[] asBytes() {
        return bytes;
    }

    public File asFile() {
        return file;
    }

    /** The app sends no streams: always null here. */
    public Stream asStream() {
        return null;
    }

    public long getOffset() {
        return 0L;
    }

    public boolean isSensitive() {
        return false;
    }

    public String getFileName() {
        return file == null ? null : file.asJavaFile().getName();
    }

    public @interface Type {
        int BYTES = 1;
        int FILE = 2;
        int STREAM = 3;
    }

    public static final class File {
        private final java.io.File javaFile;

        File(java.io.File javaFile) {
            this.javaFile = javaFile;
        }

        @Deprecated
        public java.io.File asJavaFile() {
            return javaFile;
        }

        public Uri asUri() {
            return Uri.fromFile(javaFile);
        }

        public long getSize() {
            return javaFile.length();
        }

        /** Opens the file read-only, or null when it cannot be opened. */
        public ParcelFileDescriptor asParcelFileDescriptor() {
            // Each call opens a new descriptor, which the caller must close; the library's File
            // instead returns the one descriptor it was built with.
            try {
                return ParcelFileDescriptor.open(javaFile, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (java.io.FileNotFoundException e) {
                return null;
            }
        }
    }

    public static final class Stream {
        private final ParcelFileDescriptor descriptor;

        Stream(ParcelFileDescriptor descriptor) {
            this.descriptor = descriptor;
        }

        public ParcelFileDescriptor asParcelFileDescriptor() {
            return descriptor;
        }

        public InputStream asInputStream() {
            return new ParcelFileDescriptor.AutoCloseInputStream(descriptor);
        }
    }
}

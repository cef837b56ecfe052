// Replacement for Firebase Storage's UploadTask (firebase-storage is not served): copies the stream
// into the reference's file on a worker thread, reporting progress, sends it to the storage server,
// then succeeds or fails.
package com.google.firebase.storage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    UploadTask(final StorageReference reference, final InputStream stream) {
        // Work starts on its own thread as soon as the task is built, and progress is reported
        // only while the stream is copied to the local file; Firebase reports progress as the
        // bytes reach Cloud Storage.
        new Thread(() -> {
            File file = reference.file();
            try (InputStream in = stream) {
                File tmp = new File(file.getPath() + ".part");
                tmp.getParentFile().mkdirs();
                long total = in.available();
                long sent = 0;
                try (OutputStream out = new FileOutputStream(tmp)) {
                    byte[] buf = new byte[16384];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        sent += n;
                        progress(new TaskSnapshot(reference, sent, Math.max(total, sent)));
                    }
                }
                if (!tmp.renameTo(file))
                    throw new IOException("cannot store " + file);
                HttpURLConnection server = (HttpURLConnection) new URL(reference.url()).openConnection();
                server.setRequestMethod("POST");
                server.setDoOutput(true);
                try (OutputStream out = server.getOutputStream()) {
                    // The whole file is sent base64-encoded in a single POST to reference.url(),
                    // not to Cloud Storage as in Firebase.
                    out.write(Base64.getEncoder().encode(Files.readAllBytes(file.toPath())));
                }
                if (server.getResponseCode() != 200)
                    throw new IOException("storage server answered " + server.getResponseCode());
                source.setResult(new TaskSnapshot(reference, sent, sent));
            } catch (IOException e) {
                source.setException(new StorageException(e.getMessage()));
            }
        }, "firebase-storage-upload").start();
    }

    public class TaskSnapshot {
        private final StorageReference reference;
        private final long transferred;
        private final long total;

        TaskSnapshot(StorageReference reference, long transferred, long total) {
            this.reference = reference;
            this.transferred = transferred;
            this.total = total;
        }

        public long getBytesTransferred() {
            return transferred;
        }

        public long getTotalByteCount() {
            return total;
        }

        public StorageMetadata getMetadata() {
            return new StorageMetadata(reference);
        }

        public StorageReference getStorage() {
            return reference;
        }
    }
}

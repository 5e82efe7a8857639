/*
 * Copies the host folder into the emulated external storage tree, creates the fixed paths,
 * registers the media provider and only then builds the launcher activity, so the screen's first
 * queries find the files. It then draws the laid-out decor view into a same-sized bitmap. The
 * steps must stay in this order: the activity reads storage and the provider while it is being set
 * up.
 */
package droid.atom.videophotocollage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import droid.atom.videophotocollage.Activity.DroidMainActivity;
import droid.atom.videophotocollage.stubs.MediaStoreProvider;

/**
 * Starts the app under Robolectric, its host here: puts the folder named by -Dmedia on the
 * "device", makes the device paths the app names, starts the launcher screen and writes a PNG of
 * it to target/start.png. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        String media = System.getProperty("media");
        if (media != null) {
            Path from = Paths.get(media);
            Path to = Environment.getExternalStorageDirectory().toPath();
            // Files.walk lists the root first and each directory before its contents, so every
            // directory exists before a file is copied into it; the root relativizes to an empty
            // path and resolves to the storage directory itself.
            try (Stream<Path> files = Files.walk(from)) {
                for (Path p : (Iterable<Path>) files::iterator) {
                    Path target = to.resolve(from.relativize(p).toString());
                    // createDirectories does not fail on a directory that already exists, which
                    // covers the storage root and reruns.
                    if (Files.isDirectory(p)) Files.createDirectories(target);
                    else Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        new File("/data/data/droid.atom.videophotocollage").mkdirs();
        // The check keeps a rerun from failing, since creating a symbolic link where a file
        // already exists throws.
        if (!new File("/system/bin/chmod").exists()) {
            new File("/system/bin").mkdirs();
            Files.createSymbolicLink(Paths.get("/system/bin/chmod"), Paths.get("/bin/chmod"));
        }
        // Registered before the activity is built, so media queries made during its setup reach
        // this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");

        Activity activity = Robolectric.buildActivity(DroidMainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();
        // After setup() the decor view has been laid out; a zero width or height here would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen written to " + png);
    }
}

/*
 * Locates the RCP Disk volume through the injected DiskResolver and writes a command text file
 * onto it to switch the device to HID mode.
 */
package eu.ralvelin.rcp.infrastructure.device.hardware;

import io.vavr.control.Option;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class MassStorageService {

    private DiskResolver diskResolver;

    public MassStorageService(DiskResolver diskResolver) {
        this.diskResolver = diskResolver;
    }

    public void enterHid() {
        // If the disk is not found, nothing is written and no error is raised.
        findDisk("RCP Disk").peek(rcpDisk -> {
            File enterHidLocation = new File(rcpDisk.getAbsolutePath() + "/Readme.txt");
            // FileOutputStream truncates Readme.txt, so the file ends up holding only "enterhid"
            // in UTF-8; write failures are printed, not thrown.
            try (Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(enterHidLocation), StandardCharsets.UTF_8))) {
                writer.write("enterhid");
                System.out.println("Entering HID mode.");
            } catch (IOException ex) {
                System.out.println("Can not write to file.");
            }
        });
    }

    public Option<File> findDisk(String disk) {
        return diskResolver.find(disk);
    }
}

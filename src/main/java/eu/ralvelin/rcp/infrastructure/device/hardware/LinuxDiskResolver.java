/*
 * Searches /media two levels deep for an entry whose name exactly matches the requested disk and
 * returns the first match.
 */
package eu.ralvelin.rcp.infrastructure.device.hardware;

import io.vavr.control.Option;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public final class LinuxDiskResolver implements DiskResolver {

    @Override
    public Option<File> find(String disk) {
        File directory = new File("/media");
        File[] mediaFiles = directory.listFiles();
        // listFiles gives null when /media is missing or unreadable, and that case returns none.
        if (mediaFiles == null) {
            return Option.none();
        }
        List<File> fileList = Arrays.asList(mediaFiles);
        // Files directly under /media are compared by name, while each directory is searched one
        // level down instead; so /media/user/RCP Disk matches, but a directory at /media/RCP Disk
        // does not match by its own name.
        for (File file: fileList) {
            if (file.isFile()){
                if (file.getName().equals(disk)){
                    return Option.of(file);
                }
            }else {
                File[] subdirectoryFiles = file.listFiles();
                // Unreadable directories are skipped
                if (subdirectoryFiles == null) {
                    continue;
                }
                List<File> fileInSubdirectoryList = Arrays.asList(subdirectoryFiles);
                for (File fileInSubdirectory: fileInSubdirectoryList) {
                    if (fileInSubdirectory.getName().equals(disk)){
                        return Option.of(fileInSubdirectory);
                    }
                }
            }
        }
        return Option.none();
    }
}

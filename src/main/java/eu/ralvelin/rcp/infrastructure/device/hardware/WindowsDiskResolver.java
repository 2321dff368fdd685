/*
 * Looks through all filesystem roots for the drive whose system display name contains "RCP Disk"
 * and returns its drive letter as a File.
 */
package eu.ralvelin.rcp.infrastructure.device.hardware;

import io.vavr.control.Option;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.filechooser.FileSystemView;

public final class WindowsDiskResolver implements DiskResolver {

    @Override
    public Option<File> find(String disk) {
        FileSystemView fsv = FileSystemView.getFileSystemView();

        File[] roots = File.listRoots();

        // The first matching root wins; roots without the label give null and are skipped.
        for (File file: roots) {
            String diskLetter  = getDiskLetter(fsv.getSystemDisplayName(file));

            if (diskLetter != null) {
                System.out.println(diskLetter);
                return Option.of(new File(diskLetter));
            }
        }
        return Option.none();
    }

    private String getDiskLetter(String fullDiskName) {
        if (!fullDiskName.contains("RCP Disk")){
            return null;
        }
        // ".:" takes the first character followed by a colon, so a display name such as "RCP Disk
        // (E:)" yields "E:".
        Pattern devPattern = Pattern.compile(".:");
        Matcher matcher = devPattern.matcher(fullDiskName);

        if (matcher.find()) {
            return matcher.group();
        } else {
            return null;
        }
    }
}

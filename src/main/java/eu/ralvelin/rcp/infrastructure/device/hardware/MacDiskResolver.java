package eu.ralvelin.rcp.infrastructure.device.hardware;

import io.vavr.control.Option;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Asks diskutil about the volume named in command, which is fixed to "RCP Disk".
 */
public final class MacDiskResolver implements DiskResolver {

    private String[] command = new String[]{"/bin/bash", "-c", "diskutil info \"RCP Disk\" | grep Node"};

    @Override
    public Option<File> find(String disk) {
        return findDiskEntryInTerminal().flatMap(diskEntry -> {
            // A device node such as "/dev/disk5s1" shows that the volume is there; it is mounted
            // under its own name in /Volumes. No match gives none.
            Pattern devPattern = Pattern.compile("/dev/.*$");
            Matcher matcher = devPattern.matcher(diskEntry);

            if (matcher.find()) {
                return Option.of(new File(getDiskPath(disk)));
            } else {
                return Option.none();
            }
        });
    }

    /**
     * @return Option of eg. '   Device Node:              /dev/disk5s1'
     */
    private Option<String> findDiskEntryInTerminal(){
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);
            BufferedReader input = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // Only the first output line is read, and grep keeps only Node lines. No output gives
            // none.
            String line = input.readLine();
            input.close();
            if (line != null) {
                return Option.of(line);
            }
        } catch (IOException e) {
            // Treated as no disk found
        }

        return Option.none();
    }


    private String getDiskPath(String disk){
        return "/Volumes/".concat(disk);
    }
}

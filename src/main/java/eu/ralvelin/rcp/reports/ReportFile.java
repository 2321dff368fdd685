/*
 * Result of a successful generation: the file actually written, which may have been renamed,
 * together with the report it was built from.
 */
package eu.ralvelin.rcp.reports;

import java.io.File;

public class ReportFile{

    private final File file;
    private final Report report;

    ReportFile(final File file, final Report report){
        this.file = file;
        this.report = report;
    }

    public File getFile(){
        return file;
    }

    public Report getReport(){
        return report;
    }

}

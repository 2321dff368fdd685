/*
 * Output formats; ReportManager registers one generator for each constant.
 */
package eu.ralvelin.rcp.reports;

public enum ReportFileType{
    CSV,
    PDF,
    XLS
}

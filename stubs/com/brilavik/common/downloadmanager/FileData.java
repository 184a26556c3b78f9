/*
 * Replacement for the brilavik common SDK's download record: the name a file is kept under and
 * the dates it is kept between.
 */
package com.brilavik.common.downloadmanager;

public class FileData {
    private String fileName;
    private String startDate;
    private String endDate;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}

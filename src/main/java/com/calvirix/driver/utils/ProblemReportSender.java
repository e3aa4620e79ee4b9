// SHELL: signatures only, so that the tree compiles; the issue that owns it writes the real class.
package com.calvirix.driver.utils;

import java.io.File;

public class ProblemReportSender {
    public static class ProblemReportItem {
        public String message;
        public String info;
        public File file;
        public boolean isCrash;
        public String fileName;
        public String mailBody;
    }

    public static boolean sendProblemReport(ProblemReportItem item) {
        return false;
    }
}

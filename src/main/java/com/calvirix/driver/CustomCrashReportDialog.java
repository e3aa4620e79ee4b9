// SHELL: signatures only, so that the tree compiles; the issue that owns it writes the real class.
package com.calvirix.driver;

import org.acra.dialog.BaseCrashReportDialog;

public class CustomCrashReportDialog extends BaseCrashReportDialog {
}

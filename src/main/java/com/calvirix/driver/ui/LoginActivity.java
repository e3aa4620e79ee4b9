// SHELL: signatures only, so that the tree compiles; the issue that owns it writes the real class.
package com.calvirix.driver.ui;

import com.calvirix.driver.BasePermissionsActivity;

public class LoginActivity extends BasePermissionsActivity {
}

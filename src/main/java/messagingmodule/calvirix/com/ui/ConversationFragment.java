// SHELL: signatures only, so that the tree compiles; the issue that owns it writes the real class.
package messagingmodule.calvirix.com.ui;

import androidx.fragment.app.Fragment;

public class ConversationFragment extends Fragment {
}
